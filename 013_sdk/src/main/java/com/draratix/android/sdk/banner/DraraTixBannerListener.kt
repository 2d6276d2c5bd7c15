package com.draratix.android.sdk.banner

import androidx.annotation.Keep

/**
 * To receive callbacks for important events in the lifecycle of
 * the DraraTixBannerView, implement the DraraTixBannerListener interface
 * and set it as the listener of the DraraTixBannerView.
 */
@Keep
interface DraraTixBannerListener {
    /**
     * Called when the user dismisses a DraraTixBanner ad.
     *
     * @param view the view that the callback refers to
     */
    fun onAdClosed(view: DraraTixBannerView)

    /**
     * Called when the ad has been clicked by the user.
     * @param view the view that the callback refers to
     */
    fun onAdClicked(view: DraraTixBannerView)

    /**
     * Called when the ad has been opened.
     * @param view the view that the callback refers to
     */
    fun onAdOpened(view: DraraTixBannerView)

    /**
     * The deprecation does not remove the member. Implementers must still override it, because the
     * interface declares it without a body.
     */
    @Deprecated(
        message = "This callback will be removed on a future SDK release.\n" +
            "Use the app's lifecycle or the activity's lifecycle events as alternative."
    )
    /**
     * Called by the SDK when the user has left the application
     * as part of the click through action performed by the ad.
     */
    fun onAdLeftApplication(view: DraraTixBannerView)

    /**
     * Called by the SDK when the banner's visibility conditions have been fulfilled.
     *
     * @see DraraTixBannerView
     */
    fun onAdImpression(view: DraraTixBannerView)
}
