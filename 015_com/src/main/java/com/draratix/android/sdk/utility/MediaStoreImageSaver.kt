/*
 * Inserts an image into the MediaStore Pictures collection on primary external storage. The file
 * is decoded and re-encoded at quality 100, as PNG when its extension is png (any case) and as
 * JPEG otherwise. The row is created pending, written, then marked complete.
 */
package com.draratix.android.sdk.utility

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import java.io.File

internal class MediaStoreImageSaver(
    private val filePath: String,
    private val context: Context
) {
    fun save(): Any? {
        return try {
            val fileExtension = File(filePath).extension
            val isPng = fileExtension.equals("png", ignoreCase = true)

            val (compressFormat, mediaType) =
                if (isPng) {
                    Bitmap.CompressFormat.PNG to "image/png"
                } else {
                    Bitmap.CompressFormat.JPEG to "image/jpeg"
                }

            val contentValues = ContentValues().also {
                it.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filePath)
                it.put(MediaStore.Images.ImageColumns.MIME_TYPE, mediaType)
                it.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/")
                // With IS_PENDING set to 1, other apps do not see the row while its bytes are
                // being written. The flag is cleared further down.
                it.put(MediaStore.MediaColumns.IS_PENDING, 1)
            }

            val uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

            // If insert returns null, no row exists and nothing is written.
            context.contentResolver.insert(uri, contentValues)?.let {
                context.contentResolver.openOutputStream(it).use { outputStream ->
                    BitmapFactory.decodeFile(filePath)
                        .compress(compressFormat, 100, outputStream)
                }

                // The values are cleared so that this update changes only IS_PENDING and leaves
                // the inserted name, type and path as they are.
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                context.contentResolver.update(it, contentValues, null, null)
            }
        } catch (e: Exception) {
            DraraTixLog.e("Exception when trying to store a picture (Q and Above)", e)
        }
    }
}
