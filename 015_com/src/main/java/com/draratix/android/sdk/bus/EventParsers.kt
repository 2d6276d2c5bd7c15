/*
 * Turns a bus message, given as a JSONObject, into an event through a constructor the caller
 * supplies. Each parser checks for its own top-level key and returns null when that key is absent,
 * so callers can try the parsers in turn until one matches. When the key is present, the nested
 * fields are read with strict getters, which throw JSONException if a field is missing or has the
 * wrong type.
 */
package com.draratix.android.sdk.bus

import org.json.JSONObject

internal inline fun <T> parseCaptureImage(identifier: String, jsonObject: JSONObject, constructor: (
    String) -> T): T? {
    // Only the key's presence is checked, so a key holding null or a non-object value still takes
    // this branch. For captureImage, no nested field is read.
    return if (jsonObject.has("captureImage")) {
        constructor(identifier)
    } else {
        null
    }
}

internal inline fun <T> parseCreateCalendarEvent(identifier: String, jsonObject: JSONObject, constructor: (
    String, String) -> T): T? {
    return if (jsonObject.has("createCalendarEvent")) {
        // For {"createCalendarEvent":{"data":"d"}} this passes (identifier, "d"); a missing data
        // field throws rather than returning null.
        val value = jsonObject.getJSONObject("createCalendarEvent").getString("data")
        constructor(identifier, value)
    } else {
        null
    }
}

internal inline fun <T> parseAppJSEvent(identifier: String, jsonObject: JSONObject, constructor: (
    String, String, String) -> T): T? {
    return if (jsonObject.has("appJSEvent")) {
        val method = jsonObject.getJSONObject("appJSEvent").getString("method")
        // Only body is optional: an absent body becomes an empty string, while a missing method
        // throws.
        val body = jsonObject.getJSONObject("appJSEvent").optString("body", "")
        constructor(identifier, method, body)
    } else {
        null
    }
}

internal inline fun <T> parseDisplayError(identifier: String, jsonObject: JSONObject, constructor: (
    String, String) -> T): T? {
    return if (jsonObject.has("onDisplayError")) {
        val value = jsonObject.getJSONObject("onDisplayError").getString("errorMessage")
        constructor(identifier, value)
    } else {
        null
    }
}

internal inline fun <T> parsePermissionRequest(identifier: String, jsonObject: JSONObject, constructor: (
    String, List<String>, Int) -> T): T? {
    return if (jsonObject.has("permissionRequest")) {
        val jsonPermissions = jsonObject.getJSONObject("permissionRequest").getJSONArray("permissions")
        val permissions = ArrayList<String>()
        // Copies the array elements in order; an empty permissions array yields an empty list.
        for (i in 0 until jsonPermissions.length()) {
            permissions.add(jsonPermissions.getString(i))
        }
        // A missing permissionId throws even after the permissions were read.
        val permissionId = jsonObject.getJSONObject("permissionRequest").getInt("permissionId")
        constructor(identifier, permissions, permissionId)
    } else {
        null
    }
}

/**
 * Like the parsers below, passes one required string from the nested object: instanceId here, url
 * for the other three.
 */
internal inline fun <T> parseShowDraraTixBrowser(identifier: String, jsonObject: JSONObject, constructor: (
    String, String) -> T): T? {
    return if (jsonObject.has("showDraraTixBrowser")) {
        val instanceId = jsonObject.getJSONObject("showDraraTixBrowser").getString("instanceId")
        constructor(identifier, instanceId)
    } else {
        null
    }
}

internal inline fun <T> parseShowNativeBrowser(identifier: String, jsonObject: JSONObject, constructor: (
    String, String) -> T): T? {
    return if (jsonObject.has("showNativeBrowser")) {
        val url = jsonObject.getJSONObject("showNativeBrowser").getString("url")
        constructor(identifier, url)
    } else {
        null
    }
}

internal inline fun <T> parseOpenOutsideApplication(identifier: String, jsonObject: JSONObject, constructor: (
    String, String) -> T): T? {
    return if (jsonObject.has("openOutsideApplication")) {
        val url = jsonObject.getJSONObject("openOutsideApplication").getString("url")
        constructor(identifier, url)
    } else {
        null
    }
}

internal inline fun <T> parseStorePicture(identifier: String, jsonObject: JSONObject, constructor: (
    String, String) -> T): T? {
    return if (jsonObject.has("storePicture")) {
        val url = jsonObject.getJSONObject("storePicture").getString("url")
        constructor(identifier, url)
    } else {
        null
    }
}
