package com.draratix.android.sdk.utility

import android.content.Context
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Task to offload the saving of an image to disk.
 *
 * @param filePath path on disk of the image to save.
 * @param context context to be used for saving.
 */
class ImageSaveTask(
    private val filePath: String,
    private val context: Context
) {
    /**
     * Saves the image at the given filePath
     */
    suspend fun saveImage() {
        val pictureFile = File(filePath)
        // A missing or zero-length file saves nothing and only logs at debug level.
        if (!pictureFile.exists() || pictureFile.length() == 0L) {
            DraraTixLog.d("No file found to save.")
            return
        }

        // Q and above write through MediaStore. Older versions write straight into the external
        // Pictures directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            withContext(Dispatchers.IO) { MediaStoreImageSaver(filePath, context).save() }
        } else {
            withContext(Dispatchers.IO) { LegacyImageSaver(filePath, context).save() }
        }
    }
}
