/*
 * Copies an image file into the shared Pictures folder on external storage as a quality-100 JPEG,
 * then broadcasts a media scan of the copy. It returns the copy's absolute path, or null when
 * writing fails.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

internal class LegacyImageSaver(
    private val filePath: String,
    private val context: Context
) {
    @SuppressWarnings("DEPRECATION")
    fun save(): String? {
        val directory =
            File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES)
        if (!directory.exists()) {
            directory.mkdirs()
        }

        // Only the source file's name is kept, so a picture with the same name already in Pictures
        // is overwritten by the FileOutputStream.
        val pictureFilePath = File(filePath).name
        val file = try {
            File(directory, pictureFilePath).also {
                val fileOutputStream: OutputStream = FileOutputStream(it)
                BitmapFactory.decodeFile(filePath).compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    fileOutputStream
                )
                fileOutputStream.flush()
                fileOutputStream.close()
            }
        } catch (e: Exception) {
            DraraTixLog.e("Exception when trying to store a picture", e)
            null
        }

        if (file == null) {
            return null
        }

        // This is reached only after a successful write, and the broadcast adds the new file to
        // the media database.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(file)
        context.sendBroadcast(intent)
        return file.absolutePath
    }
}
