/*
 * Reads url and params from a JSON string and POSTs the params bytes to that url, with missing
 * keys read as empty strings.
 */
package com.draratix.android.sdk.webview

import org.json.JSONObject

internal suspend fun WebViewPresenter.PostUrlParamsLambda(json: String) {
    val jsonObject = JSONObject(json)

    val url = jsonObject.optString(
        "url",
        ""
    )
    val params = jsonObject.optString(
        "params",
        ""
    )
    val query = jsonObject.optString(
        "query",
        ""
    )
    webView?.view?.postUrl(url, params.toByteArray())
}
