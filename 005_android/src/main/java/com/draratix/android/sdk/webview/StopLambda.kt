/*
 * Asks the web view wrapper to stop loading, skipping without one.
 */
package com.draratix.android.sdk.webview

internal suspend fun WebViewPresenter.StopLambda() = webView?.stopLoading()
