/*
 * Hands a script to the web view wrapper's execute call, skipping without one.
 */
package com.draratix.android.sdk.webview

internal suspend fun WebViewPresenter.EvaluateScriptLambda(script: String) = webView?.execute(script)
