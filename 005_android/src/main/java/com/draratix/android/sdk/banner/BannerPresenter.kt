package com.draratix.android.sdk.banner

/**
 * The presenter of one banner: what the banner view tells it (container size and visibility, a
 * load) and the holder of the view and its overlay that the banner's tasks work on.
 */
abstract class BannerPresenter {
    /**
     * The banner's view and its overlay adapter; null once the banner is destroyed, which makes
     * every task a no-op.
     */
    internal abstract var viewHolder: BannerAdView?

    abstract fun setContainerSize(width: Float, height: Float)

    abstract fun setContainerVisibility(visibility: Int)

    abstract fun loadBanner(definedSize: DraraTixBannerSize, actualWidth: Float, actualHeight: Float, bidResponse: String?)
}
