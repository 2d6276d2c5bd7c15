/*
 * Saves a bitmap as a full-quality JPEG in the public Downloads folder on external storage, doing
 * all file work on the IO dispatcher.
 */
package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun bitmapDownloadSaver(fileName: String, bitmap: Bitmap): Unit? =
    withContext(Dispatchers.IO) {
        val folder = File(
            Environment.getExternalStorageDirectory(),
            Environment.DIRECTORY_DOWNLOADS
        )

        if (!folder.exists()) {
            folder.mkdirs()
        }

        val file = File(folder, fileName)

        try {
            file.outputStream().use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.flush()
            }
        } catch (exception: IOException) {
            DraraTixLog.e("Exception when trying to store a picture", exception)
            // An IOException yields null, while success yields Unit from the use block, so callers
            // can tell the two outcomes apart by checking for null.
            null
        }
    }
