/*
 * Serializes the parameter map to JSON and passes it, as a literal argument, to a JavaScript
 * completion call through the presentation's bridge.
 */
package com.draratix.android.sdk.activity

import org.json.JSONObject

internal class RequiredInfoCompletedNotifier(
    private val holder: LaunchCoroutineScope,
    private val params: HashMap<*, *>
) {

    suspend fun execute() {
        val json = JSONObject(params).toString()
        holder.presentation.jsBridge.evaluate(
            "HYPRPresentationController.requiredInfoPresentationCompletedWithParams($json);"
        )
    }
}
