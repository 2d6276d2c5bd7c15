package com.draratix.android.sdk.banner

/**
 * Calls [OverlayAdapter.showPlatformBrowser] on the overlay of the given presenter, if there is one.
 */
class ShowPlatformBrowserJob(private val presenter: BannerPresenter, private val url: String) {

    public fun run() {
        // Does nothing when the presenter has no overlay, for example after onSdkReInit has
        // cleared it.
        presenter.overlay?.overlay?.showPlatformBrowser(url)
    }
}
