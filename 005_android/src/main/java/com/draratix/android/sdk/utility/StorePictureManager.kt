package com.draratix.android.sdk.utility

import android.content.Context
import android.graphics.Bitmap
import android.webkit.URLUtil
import com.draratix.android.sdk.network.NetworkClient
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A class that helps to download and store a picture based on a given image url.
 *
 * @property[downloader] The [NetworkClient] instance that is used for downloading the image.
 */
internal class StorePictureManager(
    context: Context,
    val downloader: NetworkClient
) : FileSaver,
    BitmapHandler {

    /**
     * The name suggests the notifier runs the message on the main thread.
     */
    private val _notifier: FileSaver = MainThreadRunner()
    private val pictureSaver: BitmapHandler = MediaStoreImageSaver(context)

    /**
     * Passes a message about the outcome of saving a picture on to the notifier.
     *
     * @param context The [Context] instance handed to the notifier
     * @param message The message to pass on
     */
    override suspend fun saveFile(context: Context, message: String) {
        _notifier.saveFile(context, message)
    }

    override suspend fun handleBitmap(fileName: String, bitmap: Bitmap) {
        pictureSaver.handleBitmap(fileName, bitmap)
    }

    /**
     * An object containing common functions that can be used outside of this class' lifecycle.
     */
    companion object {
        /**
         * For example, a moment rendered with this pattern looks like 20240131_235959.
         */
        private const val DATE_FORMAT: String = "yyyyMMdd_HHmmss"

        /**
         * Generates a file name (with extension) that will be used to store the image in the local storage.
         *
         * @param imageUrl The image url from which the name will be extracted.
         *
         * @return The file name with extension.
         */
        fun generateFileName(imageUrl: String): String {
            // With a null content disposition and mime type, the name comes from the url path
            // alone.
            val fileName = URLUtil.guessFileName(imageUrl, null, null)

            return try {
                // For a name without a dot, substringBeforeLast and substringAfterLast both return
                // the whole name, so "cat" becomes "cat-<timestamp>.cat".
                val fileNameWithoutExtension = fileName.substringBeforeLast('.')
                val extension = fileName.substringAfterLast('.')
                val timestamp = SimpleDateFormat(DATE_FORMAT).format(Date())
                "$fileNameWithoutExtension-$timestamp.$extension"
            } catch (e: Exception) {
                fileName
            }
        }
    }
}
