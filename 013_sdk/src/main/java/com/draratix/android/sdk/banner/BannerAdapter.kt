package com.draratix.android.sdk.banner

/**
 * A banner's listener for its browser overlay (OverlayAdapter.bannerListener; BannerViewFactory
 * builds one for a view): tells the banner view's listener what the overlay did with the ad.
 */
class BannerAdapter(val bannerView: DraraTixBannerView) {

    /**
     * The ad took the user out of the application (platform browser, outside link, share sheet,
     * calendar insert).
     */
    fun onLeftApplication() {
        bannerView.listener?.onAdLeftApplication(bannerView)
    }

    /**
     * The overlay was told that the in-app browser is closed.
     */
    fun onBrowserClosed() {
        bannerView.listener?.onAdClosed(bannerView)
    }

    /**
     * The user closed the in-app browser.
     */
    fun closed() {
        bannerView.listener?.onAdClosed(bannerView)
    }
}
