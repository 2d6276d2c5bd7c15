/*
 * Loads a bitmap that bitmapCacheWriter stored, from the cache-directory file named by the key's
 * hash code; decoding runs on IO and gives null if the file is missing or cannot be decoded.
 */
package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun NetworkRequestManager.diskBitmapLoader(imageKey: String): Bitmap? {
    val file =
        withContext(Dispatchers.IO) {
            File(context.cacheDir, imageKey.hashCode().toString())
        }

    // Try to decode the image from disk
    return withContext(Dispatchers.IO) { BitmapFactory.decodeFile(file.absolutePath) }
}
