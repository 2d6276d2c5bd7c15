package com.draratix.android.sdk.api.data

/**
 * Every Ad member delegates to the wrapped ad, so only preloadPlayerUrl differs from it. The
 * rawJson argument is accepted but never stored or read.
 */
class PreloadedAd(val ad: Ad, rawJson: Int, var preloadPlayerUrl: String) : Ad{
    override val type: String
        get() = ad.type
    override val id: String
        get() = ad.id
    override val allowedOrientation: AllowedOrientation
        get() = ad.allowedOrientation
    override val webviewTimeout: Int
        get() = ad.webviewTimeout
    override val offerInitiationTimeout: Int
        get() = ad.offerInitiationTimeout
    override val showCloseButton: Boolean
        get() = ad.showCloseButton
    override val cancellationDialog: CancellationDialog?
        get() = ad.cancellationDialog
    override val catalogFrameUrl: String
        get() = ad.catalogFrameUrl
    override val userAgent: String?
        get() = ad.userAgent
    override val rewardToken: String?
        get() = ad.rewardToken
}
