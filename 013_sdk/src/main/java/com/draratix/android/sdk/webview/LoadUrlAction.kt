/*
 * Loads url through the browser view, and is ignored while browserWebView is null.
 */
package com.draratix.android.sdk.webview

internal class LoadUrlAction(val client: NativeObject, val url: String) {
    fun run() { client.browserWebView?.loadUrl(url) }
}
