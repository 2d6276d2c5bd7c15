/*
 * Serializes the given request context string as a single "context" field.
 */
package com.draratix.android.sdk.model

import org.json.JSONObject

class RequestContextParams(private val requestContext: String) : BaseParameters {
    override suspend fun toJson() = JSONObject().apply { put("context", requestContext) }
}
