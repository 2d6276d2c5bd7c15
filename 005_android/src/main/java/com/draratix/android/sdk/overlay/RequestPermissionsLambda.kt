/*
 * Copies a JSON array of permission names into a string array and asks the presenter's activity to
 * request them. The results arrive in that activity's onRequestPermissionsResult with the same
 * requestCode.
 */
package com.draratix.android.sdk.overlay

import androidx.core.app.ActivityCompat
import org.json.JSONArray

internal fun requestPermissionsLambda(presenter: DraraTixBrowserPresenter, permissionsJson: String, requestCode: Int) {
    val activity = presenter.activity
    // With no attached activity, the request is dropped without any result.
    if (null != activity) {
        val permissions = JSONArray(permissionsJson).run {
            val ps = ArrayList<String>()
            for (i in 0 until this.length()) {
                ps.add(this.getString(i))
            }
            ps.toTypedArray()
        }
        ActivityCompat.requestPermissions(activity as DraraTixBrowserActivity, permissions, requestCode)
    }
}
