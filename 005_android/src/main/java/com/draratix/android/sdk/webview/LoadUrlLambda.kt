/*
 * Passes a URL to the web view wrapper's loadUrl, skipping without one.
 */
package com.draratix.android.sdk.webview

internal suspend fun WebViewPresenter.LoadUrlLambda(url: String) = webView?.loadUrl(url)
