package com.draratix.android.sdk.banner

import androidx.annotation.Keep

@Keep
sealed class DraraTixBannerSize(val width: Int, val height: Int) {

    /**
     * Standard mobile banner size of 320x50 pixels
     */
    @Keep
    object DraraTixAdSizeBanner : DraraTixBannerSize(320, 50)

    /**
     * Medium rectangle banner size of 300x250
     */
    @Keep
    object DraraTixAdSizeMediumRectangle : DraraTixBannerSize(300, 250)

    /**
     * Leaderboard banner size of 728x90
     */
    @Keep
    object DraraTixAdSizeLeaderboard : DraraTixBannerSize(728, 90)

    /**
     * Sky scraper banner size of 160x600
     */
    @Keep
    object DraraTixAdSizeSkyScraper : DraraTixBannerSize(160, 600)

    /**
     * Short banner size of 300x50
     */
    @Keep
    object DraraTixAdSizeShort : DraraTixBannerSize(300, 50)

    /**
     * Creates an DraraTixBannerSize of the given width and height.
     */
    @Keep
    class DraraTixAdSizeCustom(width: Int, height: Int) : DraraTixBannerSize(width, height)

    /**
     * For example, the 320x50 size prints "DraraTixAdSizeBanner (width = 320, height = 50)".
     */
    override fun toString(): String {
        return "${this::class.java.simpleName} (width = $width, height = $height)"
    }

    /**
     * Keys are "width" and "height", with the values held as Int.
     */
    internal fun toMap(): Map<String, Number> = mapOf(
        "width" to width,
        "height" to height
    )
}
