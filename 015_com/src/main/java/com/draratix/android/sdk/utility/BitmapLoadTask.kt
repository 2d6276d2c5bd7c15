package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Class that handles loading bitmap images.
 *
 * @param fileSource the [ImageCache] object used to store the bitmap image
 * @param filePath the unique key for where the bitmap is stored in the disk cache
 */
internal class BitmapLoadTask(
    private val fileSource: ImageCache,
    private val filePath: String
) {

    /**
     * Loads [android.graphics.Bitmap] assets.
     *
     * @return the loaded bitmap, or null if it could not be decoded
     */
    suspend fun load(): Bitmap? {
        // Only the file lookup runs on the IO dispatcher; decoding runs in the caller's context.
        return withContext(Dispatchers.IO) {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded, which is how
            // this method yields null.
            fileSource.getFile(filePath)
        }.let { BitmapFactory.decodeFile(it.absolutePath) }
    }
}
