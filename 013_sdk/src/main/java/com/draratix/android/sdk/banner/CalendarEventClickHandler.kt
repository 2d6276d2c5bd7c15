/*
 * Reports the click to the banner's listener first, then asks the overlay to create the calendar
 * event.
 */
package com.draratix.android.sdk.banner

class CalendarEventClickHandler(private val presenter: BannerPresenter, val calendarData: String) {
	fun run() {
		val bannerOverlay = presenter.overlay
		bannerOverlay?.bannerView?.listener?.onAdClicked(bannerOverlay.bannerView)
		presenter.overlay?.createCalendarEvent(calendarData)
	}
}
