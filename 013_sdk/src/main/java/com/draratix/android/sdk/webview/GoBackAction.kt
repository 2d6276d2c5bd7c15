/*
 * Steps back in the inner WebView's history, and is skipped if either view is null.
 */
package com.draratix.android.sdk.webview

internal class GoBackAction(val client: NativeObject) {
    fun run() { client.browserWebView?.webView?.goBack() }
}
