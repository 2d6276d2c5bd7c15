/*
 * Parses a JSON payload for data, baseUrl, mimeType and encoding, loads it into the web view, then
 * tells the bridge the page is ready.
 */
package com.draratix.android.sdk.webview

import com.draratix.android.sdk.utility.DraraTixLog

import org.json.JSONObject

internal suspend fun WebViewPresenter.LoadDataLambda(html: String) {
    val json = JSONObject(html)

    // optString returns an empty string for a missing key.
    val data = json.optString(
        "data"
    )
    val baseUrl = json.optString(
        "baseUrl"
    )
    val mimeType = json.optString(
        "mimeType"
    )
    val encoding = json.optString(
        "encoding"
    )

    webView?.let {
        DraraTixLog.d("DraraTixWebView", "loadData $data")
        it.view.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null)
    }

    // This runs even when no web view exists.
    jsBridge.onPageReady()
}
