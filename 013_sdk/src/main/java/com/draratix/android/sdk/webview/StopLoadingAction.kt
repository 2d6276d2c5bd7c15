/*
 * Stops any page load through the browser view, and does nothing while browserWebView is null.
 */
package com.draratix.android.sdk.webview

internal class StopLoadingAction(val client: NativeObject) {
    fun run() { client.browserWebView?.stopLoading() }
}
