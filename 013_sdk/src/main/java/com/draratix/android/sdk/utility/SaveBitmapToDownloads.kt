/*
 * Writes a bitmap as a full-quality JPEG into the Downloads folder of external storage, creating
 * that folder when it is missing; an IOException is logged rather than thrown, so save() returns
 * normally on failure.
 */
package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Saves a Bitmap to the external storage Downloads directory.
 */
class SaveBitmapToDownloads(private val fileName: String, private val bitmap: Bitmap) {

    fun save() {
        val root = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
        if (!root.exists()) {
            root.mkdirs()
        }
        try {
            val output = File(root, fileName)
            // Canonical paths resolve "..", so a name such as "../x.jpg" lands outside root and is
            // rejected before any file is opened.
            if (!output.canonicalPath.startsWith(root.canonicalPath + File.separator)) {
                throw IOException("File name is outside the Downloads directory: $fileName")
            }
            FileOutputStream(output).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.flush()
            }
        } catch (e: IOException) {
            DraraTixLog.e("Exception when trying to store a picture", e)
        }
    }
}
