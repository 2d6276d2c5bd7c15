/*
 * Asks the web view wrapper to reload, skipping without one.
 */
package com.draratix.android.sdk.webview

internal suspend fun WebViewPresenter.ReloadLambda() = webView?.reload()
