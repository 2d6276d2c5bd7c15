/*
 * Lets the user pick an existing image or take a new photo, and reports the chosen image's
 * location back to the presentation model. onActivityAttached opens a chooser of image pickers.
 * Where the camera permission allows it, createCameraIntent adds a camera entry that writes into a
 * fresh JPEG, shared through a FileProvider URI. That file's path and URI stay in two fields until
 * onActivityResult2 reads and clears them, so the chooser must be launched before its result
 * arrives. For request code 1, every outcome loads the "imageCaptured" page with a url, which is
 * empty on cancel or error.
 */
package com.draratix.android.sdk.overlay

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.draratix.android.sdk.presentation.PresentationModel
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ImageSaveTask
import com.draratix.android.sdk.utility.UrlValidator
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CameraCaptureHandler : OverlayActivityListener {

    /**
     * Absolute path of the file the camera writes into; set while the camera intent is built,
     * cleared once a successful result is processed.
     */
    private var imagePath: String? = null
    /**
     * FileProvider URI string of that same file, reported as the url when the result carries no
     * data string.
     */
    private var imageUri: String? = null
    /**
     * Creates an empty, uniquely named JPEG in the app's external Pictures directory, with a
     * timestamp in the prefix. createTempFile adds random characters, so two captures in the same
     * second still get different files; with a null directory it falls back to the default temp
     * directory. Throws IOException when the file cannot be made.
     */
    private fun createImageFile(context: Context): File {
        // Create an image file name
        val timeStamp: String =
            SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        return File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            imagePath = absolutePath
        }
    }

    /**
     * The chooser's main intent is an openable image picker; the camera intent, when there is one,
     * is added as an extra initial entry so both appear in one list.
     */
    override fun onActivityAttached(activity: Activity) {
        val cameraIntent: Intent? = createCameraIntent(activity)

        val intent = Intent(Intent.ACTION_GET_CONTENT).also {
            it.addCategory(Intent.CATEGORY_OPENABLE)
            it.type = "image/*"
        }

        val intentChooser = Intent(Intent.ACTION_CHOOSER)
        intentChooser.putExtra(Intent.EXTRA_INTENT, intent)
        intentChooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser")

        // Passes an empty array when there is no camera intent, so only the pickers are offered.
        intentChooser.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            cameraIntent?.let { arrayOf(it) } ?: arrayOf<Intent>()
        )

        // request code 1: image capture
        activity.startActivityForResult(
            intentChooser,
            1
        )
    }

    /**
     * Returns a capture intent that has EXTRA_OUTPUT set, or null. The camera is offered when the
     * permissions from UrlValidator.getRequestedPermissions do not include CAMERA, or when CAMERA
     * is granted.
     */
    private fun createCameraIntent(activity: Activity ): Intent? {
        var cameraIntent: Intent? = null
        val applicationContext = activity.applicationContext
        val permissions = UrlValidator.getRequestedPermissions(applicationContext)
        if (!permissions.contains(Manifest.permission.CAMERA) || ContextCompat.checkSelfPermission(
                applicationContext, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val imageFile =
                try {
                    createImageFile(activity.applicationContext)
                } catch (e: IOException) {
                    DraraTixLog.e("Unable to create Image File", e)
                    // If the file cannot be created, the camera option is dropped entirely rather
                    // than launched without an output target.
                    return null
                }

            imageFile.also {
                imagePath = it.absolutePath

                // The authority is built from the package name and must match a FileProvider the
                // app declares, or getUriForFile throws.
                val providerAuthority =
                    activity.applicationContext.packageName + ".com.draratix.android.hyprmxfileprovider"
                // A content URI, not a raw path, lets the camera app write into this app's private
                // directory.
                val photoURI: Uri = FileProvider.getUriForFile(
                    activity,
                    providerAuthority,
                    it
                )
                imageUri = photoURI.toString()
                cameraIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    photoURI
                )
            }

        } else {
            DraraTixLog.d("Unable to create camera intent")
        }
        return cameraIntent
    }

    override suspend fun onActivityResult2(
        context: Context,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        presentationModel: PresentationModel
    ) {
        // Only request code 1, the one used by onActivityAttached, is handled; other codes are
        // ignored.
        when (requestCode) {
            1 -> {
                DraraTixLog.d("processActivityResult REQUEST_IMAGE_CAPTURE returned with result code $resultCode")
                if (resultCode != Activity.RESULT_OK) {
                    presentationModel.loadPage(
                        "imageCaptured",
                        mapOf("url" to "")
                    )
                    return
                }
                try {
                    var selectedPictureLoc: String? = null

                    // A non-null data string means an existing image was picked, and its URI is
                    // reported unchanged.
                    if (data != null && data.dataString != null) {
                        selectedPictureLoc = data.dataString
                    } else {
                        // User chose to take a picture so we need to save it to storage
                        imagePath?.let {
                            // Runs ImageSaveTask with the capture file's path on the IO dispatcher
                            // and passes it that coroutine scope; the url reported afterwards is
                            // still the FileProvider URI.
                            withContext(Dispatchers.IO) {
                                ImageSaveTask(
                                    imagePath = it,
                                    context = context
                                ).invoke(this)
                            }
                        }
                        selectedPictureLoc = imageUri
                    }
                    // Cleared so a later result cannot reuse the path and URI of this capture.
                    imagePath = null
                    imageUri = null

                    presentationModel.loadPage(
                        "imageCaptured",
                        mapOf("url" to (selectedPictureLoc ?: ""))
                    )
                } catch (e: Exception) {
                    DraraTixLog.e("Problem processing activity result.", e)
                    presentationModel.loadPage(
                        "imageCaptured",
                        mapOf("url" to "")
                    )
                }
            }
        }
    }
}
