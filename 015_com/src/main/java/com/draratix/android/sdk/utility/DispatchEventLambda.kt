package com.draratix.android.sdk.utility

import com.draratix.android.sdk.webview.WebViewListener

/**
 * Contains the logic for dispatching a custom event to the provided webview.
 */
internal class DispatchEventLambda(
    private val webView: WebViewListener,
    private val eventName: String,
    private val eventDetail: String
) {
    /**
     * Dispatches a custom event with the given name and detail to the provided webview.
     */
    operator fun invoke() {
        // The detail reaches listeners as a string in event.detail, not as a parsed object.
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('$eventName', { detail: '$eventDetail' }));")
    }
}
