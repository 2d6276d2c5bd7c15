package com.draratix.android.sdk.banner

import androidx.annotation.Keep

/**
 * Inform the SDK what [DraraTixBannerSize] you would like the DraraTix ad
 * to render in.
 *
 * @param width Is the width of the ad
 * @param height Is the height of the ad
 */
@Keep
sealed class DraraTixBannerSize(val width: Int, val height: Int) {
    /**
     * DraraTixAdSizeShort refers to banners of size 300x50.
     */
    @Keep
    object DraraTixAdSizeShort : DraraTixBannerSize(300, 50)
    /**
     * DraraTixAdSizeBanner refers to banners of size 320x50.
     */
    @Keep
    object DraraTixAdSizeBanner : DraraTixBannerSize(320, 50)
    /**
     * DraraTixAdSizeMediumRectangle refers to banners of size 300x250.
     */
    @Keep
    object DraraTixAdSizeMediumRectangle : DraraTixBannerSize(300, 250)
    /**
     * DraraTixAdSizeLeaderboard refers to banners of size 728x90.
     */
    @Keep
    object DraraTixAdSizeLeaderboard : DraraTixBannerSize(728, 90)

    /**
     * DraraTixAdSizeSkyScraper refers to banners of size 160x600.
     */
    @Keep
    object DraraTixAdSizeSkyScraper : DraraTixBannerSize(160, 600)

    /**
     * DraraTixAdSizeCustom refers to banners of a custom width and height.
     *
     * @param width Is the width of the ad
     * @param height Is the height of the ad
     */
    @Keep
    class DraraTixAdSizeCustom(width: Int, height: Int) : DraraTixBannerSize(width, height)
    
    /**
     * to formatted string
     */
    override fun toString() =
        "${this::class.java.simpleName} (width = $width, height = $height)"

    /**
     * Convert the banner size from this class to a map
     */
    internal fun toMap(): Map<String, Number> =
        mapOf("width" to width, "height" to height)
}
