/*
 * Clears the browser view's cache, and does nothing while browserWebView is null.
 */
package com.draratix.android.sdk.webview

internal class ClearCacheAction(val client: NativeObject) {
    fun run() { client.browserWebView?.clearCache() }
}
