/*
 * Asks the web view wrapper to initialize, skipping without one.
 */
package com.draratix.android.sdk.webview

internal suspend fun WebViewPresenter.WebViewInitLambda() = webView?.initialize()
