package com.draratix.android.sdk.webview

import android.webkit.WebView
import android.webkit.WebViewClient

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * WebViewClient that is attached once the [chromeClient] is requesting a popup window.
 * Intercepts the url and delegates it back to the browser.
 */
internal class PopupWebViewClient(
        val webView: WebView,
        val chromeClient: WebChromeClientAdapter
): WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Swaps in a plain WebViewClient first, so later loads in the popup are no longer
        // intercepted; only the first URL is handed off.
        webView.webViewClient = WebViewClient()
        val client = chromeClient.client
        DraraTixLog.d("DraraTixWebViewPresenter", "onCreateWindow $url")
        client.navigationHandler.onWindowOpenAttempt(url)
        // Returning true stops the popup WebView from loading the URL itself.
        return true
    }
}
