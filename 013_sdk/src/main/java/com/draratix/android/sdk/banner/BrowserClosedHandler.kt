/*
 * Tells the presenter's overlay, when there is one, that the browser closed.
 */
package com.draratix.android.sdk.banner

class BrowserClosedHandler(val presenter: BannerPresenter) {
	fun run() {
		val bannerOverlay = presenter.overlay?.overlay
		bannerOverlay?.draraTixBrowserClosed()
	}
}
