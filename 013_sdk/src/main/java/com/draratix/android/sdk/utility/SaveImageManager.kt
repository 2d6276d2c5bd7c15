package com.draratix.android.sdk.utility

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * SaveImageManager stores the bitmap in the Downloads directory, through MediaStore on
 * API 29 and above or directly in external storage below that.
 */
class SaveImageManager(private val context: Context) : BitmapPreloader {

    override suspend fun preloadBitmap(fileName: String, bitmap: Bitmap) {
        // API 29 and above go through MediaStore, while older versions write straight to external
        // storage on the IO dispatcher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Runs on the caller's dispatcher, unlike the older path.
            saveToDownloads(fileName, bitmap)
        } else {
            val saver = SaveBitmapToDownloads(fileName, bitmap)
            withContext(Dispatchers.IO) {
                saver.save()
            }
        }
    }

    /**
     * Save the bitmap to Downloads through MediaStore and have the MediaScanner scan the file.
     */
    fun saveToDownloads(fileName: String, bitmap: Bitmap) {
        // This File is built from the bare name, not the saved location. It only supplies the
        // extension for the MIME lookup and the path handed to the scanner.
        val file = File(fileName)
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileName)
        val uri = Uri.fromFile(file)
        val mediaType: String? =
            MimeTypeMap.getFileExtensionFromUrl(uri.toString())?.run {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(this)
            }
        contentValues.put(MediaStore.Downloads.MIME_TYPE, mediaType)
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)

        val contentResolver = context.contentResolver
        val downloadedUri =
            contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
        // If the insert fails, nothing is written or scanned, and the caller is not told.
        if (downloadedUri != null) {
            val fileStream = contentResolver.openOutputStream(downloadedUri)
            fileStream?.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.flush()
            }
            val listOfOne = arrayOf(file.toString())
            // The scanner is passed the bare file name rather than the MediaStore entry.
            MediaScannerConnection.scanFile(context, listOfOne, null, ::onMediaScanned)
        }
    }

    companion object {
        /**
         * Handle completion of scanning media file
         *
         * @param path The path to the file that has been scanned
         * @param uri The URI of the file that has been scanned
         */
        private fun onMediaScanned(path: String, uri: Uri?) {
            DraraTixLog.d("SaveImageManager", "Scanned media file: -> $path")
        }
    }
}
