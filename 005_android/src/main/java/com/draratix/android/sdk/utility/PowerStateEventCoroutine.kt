package com.draratix.android.sdk.utility

import com.draratix.android.sdk.webview.DraraTixWebView
import com.draratix.android.sdk.webview.WebViewToken

/**
 * Dispatches the device power state to the page loaded in the web view.
 */
internal fun dispatchPowerStateEvent(webView: WebViewToken, powerState: String) {
    (webView as DraraTixWebView).evaluateScript(
        "window.dispatchEvent(new CustomEvent(" +
            "'hyprDevicePowerState', { " +
            "detail: '" + powerState + "' }" +
            "));"
    )
}
