package com.draratix.android.sdk.activity

import androidx.core.app.ActivityCompat
import org.json.JSONArray

/**
 * Request permissions from outside the application. This will require a callback to handle the user
 * allowing the permissions.
 * @param permissionsArray an array of strings that represents permission types
 * @param requestCode the request type associated with these permissions
 */
internal suspend fun DraraTixBaseViewController.requestPermissionsCoroutine(
    permissionsArray: String,
    requestCode: Int
) {
    val permissionsStringArray = arrayListOf<String>()
    // Expects a JSON array of strings, for example ["a","b"]; malformed input throws here and no
    // request is made.
    val jsonArray = JSONArray(permissionsArray)
    for (index in 0 until jsonArray.length()) {
        val permission = jsonArray.getString(index)
        permissionsStringArray.add(permission)
    }
    // An empty array still issues a request with zero permissions; the result returns through the
    // activity's callback with this requestCode.
    ActivityCompat.requestPermissions(
        activity,
        permissionsStringArray.toTypedArray(),
        requestCode
    )
}
