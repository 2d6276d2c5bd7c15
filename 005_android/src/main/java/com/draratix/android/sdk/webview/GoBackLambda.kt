/*
 * Steps the underlying web view back one history entry, if both wrapper and view exist.
 */
package com.draratix.android.sdk.webview

internal suspend fun WebViewPresenter.GoBackLambda() = webView?.view?.goBack()
