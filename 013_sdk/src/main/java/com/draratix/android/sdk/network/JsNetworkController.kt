package com.draratix.android.sdk.network

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JavaScriptEngine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject

/**
 * The core script's HTTP: the script asks for a request through [request] and gets the answer
 * in `globalThis.networkRequestComplete(id, code, body)`.
 */
internal class JsNetworkController(
    private val networkController: NetworkController,
    private val jsEngine: JavaScriptEngine,
    scope: CoroutineScope
) {
    private val scope = scope + CoroutineName("JsNetworkController")

    init {
        jsEngine.setGlobalObject("HYPRNativeNetworkController", this)
    }

    @RetainMethodSignature
    fun request(id: String, url: String, method: String, body: String?) {
        scope.launch {
            val response = when (method) {
                "POST" -> networkController.postRequest(url, body ?: "")
                "PUT" -> networkController.putRequest(url, body ?: "")
                else -> networkController.getRequest(url)
            }
            val text = when (response) {
                is NetworkResponse.Success -> response.value
                is NetworkResponse.Failure -> response.errorMessage
            }
            jsEngine.evaluate(
                "globalThis.networkRequestComplete(${JSONObject.quote(id)}, ${response.code}, ${JSONObject.quote(text)});"
            )
        }
    }
}
