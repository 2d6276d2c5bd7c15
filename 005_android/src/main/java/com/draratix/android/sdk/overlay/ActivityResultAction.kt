/*
 * Forwards a finished activity result, with the activity itself and its presenter, to the
 * activity's browserLogger, which serves as the result handler.
 */
package com.draratix.android.sdk.overlay

import android.content.Intent

/**
 * Passes an activity result on to the activity's result handler.
 */
internal class ActivityResultAction(
    private val activity: DraraTixBrowserActivity,
    private val requestCode: Int,
    private val resultCode: Int,
    private val data: Intent?
) {

    suspend operator fun invoke() {
        activity.browserLogger.handleActivityResult(
            activity,
            requestCode,
            resultCode,
            data,
            activity.presenter
        )
    }
}
