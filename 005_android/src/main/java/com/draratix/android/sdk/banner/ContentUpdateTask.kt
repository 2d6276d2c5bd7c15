/*
 * Reports a click to the view's listener, then has the view holder create a calendar event from
 * eventData.
 */
package com.draratix.android.sdk.banner

internal class ContentUpdateTask(private val controller: BannerPresenter, private val eventData: String) {

    suspend fun run() {
        with(controller) {
            viewHolder?.let {
                it.view.listener?.onAdClicked(it.view)
            }
            viewHolder?.createCalendarEvent(eventData)
        }
    }
}
