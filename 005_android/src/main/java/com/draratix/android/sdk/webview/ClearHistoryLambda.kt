/*
 * Asks the presenter's web view wrapper to clear history, skipping without one.
 */
package com.draratix.android.sdk.webview

internal suspend fun WebViewPresenter.ClearHistoryLambda() = webView?.clearHistory()
