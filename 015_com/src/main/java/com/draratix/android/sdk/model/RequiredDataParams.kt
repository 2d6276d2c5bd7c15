/*
 * Copies the given string map into a JSONObject, one field per entry.
 */
package com.draratix.android.sdk.model

import org.json.JSONObject

class RequiredDataParams(private val requiredDataMap: Map<String, String>) : BaseParameters {
    override suspend fun toJson() = JSONObject(requiredDataMap)
}
