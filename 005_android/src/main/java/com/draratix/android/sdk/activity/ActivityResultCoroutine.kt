package com.draratix.android.sdk.activity

import android.content.Intent

/**
 * Passes the result of an outside activity on to the activity result handler.
 * @param requestCode the request type associated with the intent that returned a result.
 * @param resultCode the response type that came back from the outside activity.
 * @param data an optional intent if results need to be passed back by the outside activity.
 */
internal suspend fun DraraTixBaseViewController.activityResultCoroutine(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
) {
    // Passes the application context, not the activity, and this controller as delegate to receive
    // the outcome.
    activityResultHandler.handleActivityResult(
        activity.applicationContext,
        requestCode,
        resultCode,
        data,
        delegate = this
    )
}
