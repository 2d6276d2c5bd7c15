package com.draratix.android.sdk.analytics

import android.webkit.JavascriptInterface

/**
 * Listener for JavaScript methods that read tracking and catalog frame parameters.
 */
interface BaseParamJSListener {

    @JavascriptInterface
    fun getTrackingParams(): String

    @JavascriptInterface
    fun getCatalogFrameParams(): String
}
