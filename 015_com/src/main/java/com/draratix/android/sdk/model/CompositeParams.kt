/*
 * Builds one JSONObject by serializing each given parameter source in constructor order and
 * merging each result into it.
 */
package com.draratix.android.sdk.model

import org.json.JSONObject

class CompositeParams(private vararg val parameters: BaseParameters) : BaseParameters {
    override suspend fun toJson() = JSONObject().apply {
        for (param in parameters) {
            merge(param.toJson())
        }
    }
}
