/*
 * Copies each top-level key of jsonToAdd into the receiver and overwrites any keys the two share,
 * so {"a":1} merged with {"a":2,"b":3} gives {"a":2,"b":3}; a null or empty argument changes
 * nothing.
 */
package com.draratix.android.sdk.model

import org.json.JSONObject

fun JSONObject.merge(jsonToAdd: JSONObject?) {
    if (jsonToAdd != null && jsonToAdd.length() > 0) {
        val keys = jsonToAdd.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = jsonToAdd.get(key)

            put(key, value)
        }
    }
}
