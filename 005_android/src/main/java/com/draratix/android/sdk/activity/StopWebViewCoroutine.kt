package com.draratix.android.sdk.activity

/**
 * Called to stop the webTrafficWebView from loading and take steps to lower memory usage.
 */
internal suspend fun DraraTixWebTrafficViewController.stopWebViewCoroutine() {
    // Loading is stopped before destroy so no page work continues on the released view.
    webView.webView.stopLoading()
    webView.destroy()
}
