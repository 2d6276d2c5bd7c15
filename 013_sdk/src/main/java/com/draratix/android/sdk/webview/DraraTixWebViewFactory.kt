package com.draratix.android.sdk.webview

import android.content.Context
import com.draratix.android.sdk.preload.PreloadCallbacks

/**
 * Holds the application context and the preload callbacks given at construction, and makes the
 * web views full-screen ads are shown in.
 */
class DraraTixWebViewFactory(val appContext: Context, val preloadController: PreloadCallbacks) {
    internal fun createWebView(viewModelIdentifier: String, configuration: WebViewConfiguration?): DraraTixWebView =
        DraraTixWebView(appContext).apply { attach(viewModelIdentifier, configuration) }
}
