/*
 * Lets the user pick an image through a system chooser and reports the picked item's URI string,
 * or null, through ActivityEvents.imageCaptured. attachActivity starts the chooser with request
 * code 1, and handleActivityResult, which must then receive that activity's result, acts only on
 * the same code.
 */
package com.draratix.android.sdk.overlay

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.core.ActivityEvents
import com.draratix.android.sdk.utility.DraraTixLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class ImageCapturer : ActivityResultHandler {
    override fun attachActivity(activity: AppCompatActivity) {
        val intentFrom = Intent(Intent.ACTION_GET_CONTENT)
        intentFrom.addCategory(Intent.CATEGORY_OPENABLE)
        intentFrom.type = "image/*"

        val chooser = Intent(Intent.ACTION_CHOOSER)
        chooser.putExtra(Intent.EXTRA_INTENT, intentFrom)
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser")

        // Request code 1 identifies the image chooser result
        activity.startActivityForResult(chooser, 1)
    }

    /**
     * Wraps the body in a suspend lambda and starts it on the caller's continuation without a
     * dispatcher hop, so the return value is the lambda's result or the suspension marker.
     */
    override fun handleActivityResult(
        context: Context,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        activityEvents: ActivityEvents,
        continuation: Continuation<Any?>
    ): Any? = suspend result@{
        // Results for any other request code are left alone and produce no imageCaptured call.
        if (requestCode != 1) return@result

        DraraTixLog.d("ImageCapturer", "processActivityResult REQUEST_IMAGE_CAPTURE returned with result code $resultCode")

        // A cancelled or failed pick still reports null, so the waiting side gets an answer.
        if (resultCode != Activity.RESULT_OK) {
            activityEvents.imageCaptured(null)
            return@result
        }
        try {
            val dataString = if (data == null || data.dataString == null) {
                null
            } else {
                data.dataString
            }
            activityEvents.imageCaptured(dataString)
        } catch (e: Exception) {
            DraraTixLog.e("Problem processing activity result.", e)
            activityEvents.imageCaptured(null)
        }
    }.startCoroutineUninterceptedOrReturn(continuation)
}
