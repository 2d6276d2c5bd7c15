/*
 * Shared helpers for the adapters: reading the mediation server parameter string, parsing a
 * distributor ID and a placement name from it, checking the context, and resolving a lasting user
 * ID. The parameter string is taken from the bundle first and then parsed separately by
 * getDistributorId and getPlacementName. Each accepts either a JSON object with case-insensitive
 * keys or a bare string. manageUserIdWithUserID keeps a generated ID in private shared preferences
 * so later calls reuse it.
 */
package com.draratix.android

import android.content.Context
import android.os.Bundle
import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

const val MEDIATION_DOMAIN = "DraraTix"
const val SERVER_PARAMETER_KEY = "parameter"
private const val DISTRIBUTOR_ID_KEY = "distributorId"
private const val PLACEMENT_NAME_KEY = "placementName"

@Throws(JSONException::class)
internal fun getStringIgnoreCase(jsonObject: JSONObject, key: String): String? {
    val keys = jsonObject.keys()
    while (keys.hasNext()) {
        val key1 = keys.next()
        if (key1.equals(key, ignoreCase = true)) {
            return jsonObject.getString(key1)
        }
    }
    return null
}

internal fun isInvalidContext(context: Context?): Boolean {
    val isInvalid = context == null
    if (isInvalid) {
        Log.w(TAG, "Context cannot be null.")
    }
    return isInvalid
}

internal fun getParametersFromBundle(serverParameters: Bundle): String? {
    val parametersString = serverParameters.getString(SERVER_PARAMETER_KEY)
    if (parametersString == null) {
        Log.w(TAG, "HyprMarketplace requires the custom event in the AdMob setup to be your to have parameters.")
        return null
    }

    return parametersString
}

internal fun getDistributorId(customParameters: String): String? {
    return try {
        val parameters = JSONObject(customParameters)
        getStringIgnoreCase(parameters, DISTRIBUTOR_ID_KEY)
    } catch (e: JSONException) {
        Log.d(TAG, "Error parsing server parameters, defaulting to old format of server parameters.")
        // A string that is not valid JSON is taken whole as the distributor ID; valid JSON without
        // the key yields null instead.
        customParameters
    }

}

/**
 * The default is returned both when the JSON lacks the key and when the string is not JSON at all.
 */
internal fun getPlacementName(customParameters: String, defaultName: String): String {
    try {
        val parameters = JSONObject(customParameters)
        val placementName = getStringIgnoreCase(parameters, PLACEMENT_NAME_KEY)
        return placementName ?: defaultName
    } catch (e: JSONException) {
        Log.d(TAG, "Error parsing server parameters, defaulting to old format of server parameters being a distributor ID, with placement name $defaultName")
    }
    return defaultName
}

private const val PREFS = "DRARATIX_PREFS"
private const val USER_ID = "DRARATIX_USER_ID"

private fun setStoredUserID(context: Context, userID: String) {
    val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    val editor = sp.edit()
    editor.putString(USER_ID, userID)
    // apply writes to disk in the background, but the new value can be read back in this process
    // at once.
    editor.apply()
}


internal fun manageUserIdWithUserID(context: Context, userId: String?): String {
    // Generated on every call but used and stored only when neither a provided ID nor a stored ID
    // is usable.
    val generatedUID = UUID.randomUUID().toString()

    // The order is the provided ID, then the stored ID, then the new UUID, with blanks and the
    // text "null" skipped at both levels; a provided ID is never written to preferences.
    return if(userId.isNullOrBlank() || userId.equals("null", true)) {
        val storedUserId = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(USER_ID, null)
        if(storedUserId.isNullOrBlank() || storedUserId.equals("null", true)) {
            Log.d(TAG, "Provided userId is invalid.  Providing a new one $generatedUID")
            setStoredUserID(context, generatedUID)
            generatedUID
        } else {
            Log.d(TAG, "Using stored userId of $storedUserId")
            storedUserId
        }
    } else {
        Log.d(TAG, "Using provided userId of $userId")
        userId
    }
}

private const val TAG = "DraraTix"
