/*
 * Opens a system chooser for picking an image and turns the returned activity result into exactly
 * one imageCaptured call on the presenter. attachActivity must run first, starting the chooser
 * under request code 1. handleActivityResult later matches that code and reports the content URI
 * string, or null when the user cancels, no data comes back or processing throws.
 */
package com.draratix.android.sdk.overlay

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.draratix.android.sdk.core.ActivityResultData
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Lets the user pick an image and reports the chosen image back to the presenter.
 */
internal class ImageCapturer : ActivityResultHandler {

    override fun attachActivity(activity: Activity) {
        // GET_CONTENT with CATEGORY_OPENABLE limits picks to openable content of any image MIME
        // type.
        val imageChooserIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }

        // Wrapped in ACTION_CHOOSER so the user picks from a list titled "Image Chooser".
        Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, imageChooserIntent)
            putExtra(Intent.EXTRA_TITLE, "Image Chooser")
            activity.startActivityForResult(this, REQUEST_IMAGE_CAPTURE)
        }
    }

    override suspend fun handleActivityResult(
        context: Context,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        presenter: ActivityResultData
    ) {
        // Results for any other request code are ignored and produce no imageCaptured call.
        when (requestCode) {
            REQUEST_IMAGE_CAPTURE -> {
                DraraTixLog.d("ImageCapturer", "processActivityResult REQUEST_IMAGE_CAPTURE returned with result code $resultCode")
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // A null intent and a null dataString both end in imageCaptured(null).
                        data?.dataString?.let {
                            presenter.imageCaptured(data.dataString)
                        } ?: run {
                            presenter.imageCaptured(null)
                        }
                    } catch (exception: Exception) {
                        DraraTixLog.e("Problem processing activity result.", exception)
                        presenter.imageCaptured(null)
                    }

                } else {
                    presenter.imageCaptured(null)
                }
            }
        }
    }

    companion object {
        private const val REQUEST_IMAGE_CAPTURE = 1
    }
}
