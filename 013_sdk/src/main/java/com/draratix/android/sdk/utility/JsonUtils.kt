package com.draratix.android.sdk.utility

import org.json.JSONObject

/**
 * Get a String or null from a JSONObject.
 * Missing keys and JSON null values are returned as null.
 * @param key The key to use to find the String.
 * @return A String associated with the key or null.
 */
fun JSONObject.getStringOrNull(key: String): String? {
    // isNull is true for both absent keys and JSON null, so getString never throws here for a
    // missing key.
    return if (isNull(key)) null else getString(key)
}
