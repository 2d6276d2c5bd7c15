/*
 * Flattens a JSON object string into URL query parameters, using bracket notation for nested keys.
 * toQueryString parses the string and joins the pieces from buildQueryParams with ampersands.
 * buildQueryParams recurses through objects and arrays, carrying the key path, and encodes each
 * leaf as key=value.
 */
package com.draratix.android.sdk.model

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

fun toQueryString(catalogFrameParams: String): String {
    return try {
        // Malformed JSON yields an empty string instead of throwing.
        TextUtils.join("&", buildQueryParams(null, JSONObject(catalogFrameParams)))
    } catch (ignored: JSONException) {
        ""
    }
}

@Suppress("NewApi")
fun buildQueryParams(keyBase: String?, value: Any): List<String> = mutableListOf<String>().apply {
    when (value) {
        is JSONObject -> value.keys().forEach { field ->
            val nestedObject = value.get(field)
            // Top-level fields keep their own name and nested ones become parent[field], so
            // {"a":{"b":1}} gives a%5Bb%5D=1 after encoding.
            addAll(buildQueryParams(keyBase?.let { "%s[%s]".format(it, field) } ?: field, nestedObject))
        }
        is JSONArray -> repeat(value.length()) { i ->
            val element = value.get(i)
            // Every element of an array gets the same key parent[], so [1,2] under a gives a[]=1
            // and a[]=2 before encoding.
            addAll(buildQueryParams("%s[]".format(keyBase), element))
        }
        else -> keyBase?.let { base ->
            val escapedValue = value.toString().let { if (it == "null") null else it }
            // Any exception thrown while encoding is caught, and that parameter is skipped.
            runCatching { base to escapedValue }
                .mapCatching { (key, value) ->
                    value
                        ?.let { escapeParam -> "%s=%s".format(
                                URLEncoder.encode(key, "UTF-8"),
                                URLEncoder.encode(escapeParam, "UTF-8")
                        ) }
                        ?: URLEncoder.encode(key, "UTF-8")
                }
                .onSuccess { param ->
                    add(param)
                }
        }
    }
}
