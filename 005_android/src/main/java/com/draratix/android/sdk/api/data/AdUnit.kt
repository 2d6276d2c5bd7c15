package com.draratix.android.sdk.api.data

import com.draratix.android.sdk.footer.FooterProperties
import com.draratix.android.sdk.header.WebTrafficHeader
import com.draratix.android.sdk.webview.WebViewConfiguration

/**
 * The orientations an ad allows, in the order the offer viewer reads their ordinals.
 */
enum class AllowedOrientation {
    PORTRAIT,
    LANDSCAPE,
    ANY
}

/**
 * An ad the core script asks the native side to show.
 */
interface AdUnit {
    val type: String
    val allowedOrientation: AllowedOrientation
    val userAgent: String?
    /** The settings of the ad's web view; the ad's JSON names none, so the web view keeps its own. */
    val webViewConfiguration: WebViewConfiguration?
}

class BaseAd(
    override val type: String,
    override val allowedOrientation: AllowedOrientation,
    override val userAgent: String?,
    override val webViewConfiguration: WebViewConfiguration? = null
) : AdUnit

/** A web traffic ad: pages shown under a header, above a footer. */
class WebTrafficAd(
    baseAd: BaseAd,
    val webTrafficHeader: WebTrafficHeader,
    val footer: FooterProperties
) : AdUnit by baseAd

class MraidAd(baseAd: BaseAd) : AdUnit by baseAd
