/*
 * POSTs the body, encoded as UTF-8 bytes, to the URL in the underlying web view.
 */
package com.draratix.android.sdk.webview

internal suspend fun WebViewPresenter.PostUrlBodyLambda(url: String, body: String) = webView?.view?.postUrl(url, body.toByteArray())
