package com.draratix.android.sdk.banner

/**
 * A task that opens a platform browser.
 *
 * @param bannerState The current banner state.
 * @param url The URL to be used.
 */
internal class PlatformBrowserOpener(private val bannerState: BannerPresenterImpl, private val url: String) {
    fun open() {
        // A missing view holder or overlay controller makes this a silent no-op.
        bannerState.viewHolder?.overlayController?.showPlatformBrowser(url)
    }
}
