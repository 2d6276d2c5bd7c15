/*
 * POSTs postData as UTF-8 bytes to url in the inner WebView, if that view is present.
 */
package com.draratix.android.sdk.webview

internal class PostUrlAction(val client: NativeObject, val url: String, val postData: String) {
    fun run() {
        client.browserWebView?.webView?.postUrl(url, postData.toByteArray())
    }
}
