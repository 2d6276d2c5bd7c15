package com.draratix.android.sdk.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.widget.FrameLayout

/**
 * The SDK's web view: a container holding the [innerWebView] that shows an ad's pages.
 */
class DraraTixWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), WebViewToken {
    val innerWebView: WebView = WebView(context)

    /** The view model this web view was preloaded for, if any. */
    var viewModelIdentifier: String? = null
        private set

    init {
        addView(innerWebView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Runs [script] in the page. */
    fun evaluateScript(script: String) {
        innerWebView.evaluateJavascript(script, null)
    }

    /** Keeps this web view for the view model [viewModelIdentifier]; [callback] runs once it is kept. */
    fun preload(viewModelIdentifier: String, callback: (() -> Unit)?) {
        this.viewModelIdentifier = viewModelIdentifier
        callback?.invoke()
    }

    fun loadUrl(url: String) {
        innerWebView.loadUrl(url)
    }

    /** Stops the page and frees the inner web view. */
    fun cleanup() {
        innerWebView.stopLoading()
        removeView(innerWebView)
        innerWebView.destroy()
    }
}
