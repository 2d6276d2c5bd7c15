package com.draratix.android.sdk.api.data

import com.draratix.android.sdk.footer.FooterProperties
import com.draratix.android.sdk.header.WebTrafficHeader

/**
 * This wraps an ad with header and footer configuration and two flags. Every Ad member reads
 * through to the wrapped ad, so changes to that ad show through here.
 */
class HeaderFooterAd(private val ad: Ad, val visibleFlag: Boolean, val enabledFlag: Boolean, val webTrafficHeader: WebTrafficHeader, val footer: FooterProperties) : Ad {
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
