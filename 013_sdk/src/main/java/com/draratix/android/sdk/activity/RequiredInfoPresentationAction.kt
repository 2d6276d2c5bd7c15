package com.draratix.android.sdk.activity

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Reports the collected required info to the JS presentation controller as a JSON object.
 */
internal class RequiredInfoPresentationAction(
    private val viewer: ViewerScope,
    private val requiredInfo: HashMap<String, String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each key and value is a string, so the JSON text is an object of strings and can be
        // passed on as the script call's argument.
        val requiredInfoData = JSONObject(requiredInfo as Map<*, *>).toString()
        viewer.activityResultListener.requiredInfoPresentationCompletedWithParams(requiredInfoData)
    }
}
