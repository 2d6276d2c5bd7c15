package com.draratix.android.sdk.banner

import androidx.annotation.Keep

/**
 * Ad size for determining the size of the banner ad view.
 *
 * @property [width] the width of the ad view.
 * @property [height] the height of the ad view.
 * */
@Keep
sealed class DraraTixBannerSize(val width: Int, val height: Int) {

    /**
     * This size determines the ad view to be 300x50 (width x height).
     * */
    @Keep
    object DraraTixAdSizeShort: DraraTixBannerSize(300, 50)

    /**
     * This size determines the ad view to be 320x50 (width x height).
     * */
    @Keep
    object DraraTixAdSizeBanner: DraraTixBannerSize(320, 50)

    /**
     * This size determines the ad view to be 300x250 (width x height).
     * */
    @Keep
    object DraraTixAdSizeMediumRectangle : DraraTixBannerSize(300, 250)

    /**
     * This size determines the ad view to be 728x90 (width x height).
     * */
    @Keep
    object DraraTixAdSizeLeaderboard : DraraTixBannerSize(728, 90)

    /**
     * This size determines the ad view to be 160x600 (width x height).
     * */
    @Keep
    object DraraTixAdSizeSkyScraper: DraraTixBannerSize(160, 600)

    /**
     * This size determines the ad view to be of custom set dimensions
     * */
    @Keep
    class DraraTixAdSizeCustom(width: Int, height: Int) : DraraTixBannerSize(width, height)

    /**
     * @return [String] to help identify what banner size is set
     * @see [DraraTixBannerSize]
     * */
    override fun toString(): String =
        "${javaClass.simpleName} (width = $width, height = $height)"

    /**
     * Converts the object to a map that has a width and height property.
     * @return [Map] a map object that represents this object.
     * */
    internal fun toMap(): Map<String, Number> = mapOf("width" to width, "height" to height)
}
