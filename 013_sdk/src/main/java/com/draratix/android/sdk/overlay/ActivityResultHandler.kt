package com.draratix.android.sdk.overlay

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.core.ActivityEvents

/**
 * Handles activity results for the browser and attaches restored activities.
 */
interface ActivityResultHandler {

    /**
     * requestCode and resultCode are passed through unchanged from the activity result.
     */
    suspend fun handleActivityResult(
        applicationContext: Context,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        eventListener: ActivityEvents
    )

    /**
     * Attaches an activity that is being restored.
     *
     * @param activity the new activity
     */
    fun attachActivity(activity: AppCompatActivity)
}
