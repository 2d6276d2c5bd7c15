package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.core.js.JsEngine
import org.json.JSONArray
import org.json.JSONObject

/**
 * Binds a view model of the presentation layer by evaluating the bind script, and publishes
 * events to it.
 */
class ViewModelBinding(
    private val jsEngine: JsEngine,
    private val viewModelReceiver: ViewModelType,
    bindScript: String,
    private val destroyScript: String
) : PresentationModel {

    /**
     * The bind script is evaluated once, at construction; a null result is embedded as the text
     * 'null' in later scripts.
     */
    private val bindResult: String? = jsEngine.evaluate(bindScript) as String?

    /**
     * the result of the bind script, which identifies the presentation in the published events
     */
    override fun getSessionId(): String? = bindResult

    /**
     * Null values are dropped before JSON conversion; the payload is a one-element array, or []
     * when data is null.
     */
    override fun loadPageNow(eventName: String, data: Map<String, *>?) = jsEngine.evaluate(
        "HYPRPresentationController.publishEvent('$bindResult', ${viewModelReceiver.tag}, " +
                "'$eventName', ${data?.filterValues { it != null }?.run {
                    JSONArray().put(JSONObject(this)).toString()
                } ?: "[]"});"
    )

    /**
     * Same script as loadPageNow, evaluated through the suspending engine call.
     */
    override suspend fun loadPage(eventName: String, data: Map<String, *>?) = jsEngine.evaluateSuspend(
        "HYPRPresentationController.publishEvent('$bindResult', ${viewModelReceiver.tag}, " +
                "'$eventName', ${data?.filterValues { it != null }?.run {
                    JSONArray().put(JSONObject(this)).toString()
                } ?: "[]"});"
    )

    /**
     * Calls the destroy function with the session id from binding.
     */
    override suspend fun reload() {
        jsEngine.evaluate("$destroyScript('$bindResult');")
    }
}
