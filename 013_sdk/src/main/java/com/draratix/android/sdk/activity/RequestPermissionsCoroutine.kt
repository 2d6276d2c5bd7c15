/*
 * Parses a JSON array of permission names and asks the system to request them for the controller's
 * activity under the given request code.
 */
package com.draratix.android.sdk.activity

import androidx.core.app.ActivityCompat
import org.json.JSONArray

internal class RequestPermissionsCoroutine(
    private val permissionsJson: String,
    private val controller: DraraTixBaseViewController,
    private val requestCode: Int,
) {
    suspend fun run() {
        // Throws JSONException if the text is not a JSON array.
        val permissions = JSONArray(permissionsJson)
        val permissionArray = mutableListOf<String>()
        for (index in 0 until permissions.length()) {
            permissionArray.add(permissions.getString(index))
        }

        ActivityCompat.requestPermissions(
            controller.activity,
            permissionArray.toTypedArray(),
            requestCode
        )
    }
}
