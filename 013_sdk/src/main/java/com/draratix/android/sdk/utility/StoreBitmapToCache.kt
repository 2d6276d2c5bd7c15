/*
 * Records a bitmap under its URL in the memory map and writes it as a PNG file in the cache
 * directory, named by the URL's hashCode.
 */
package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.SoftReference

/**
 * Task used for storing [bitmap] from [url] to [cacheManager]
 */
class StoreBitmapToCache(private val cacheManager: ImageMemoryCache, private val url: String, private val bitmap: Bitmap) {
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun run() {
        // Set before the disk write, so the memory entry stays even when writing fails.
        cacheManager.memoryCache[url] = SoftReference(bitmap)

        try {
            val hashedUrl = url.hashCode().toString()
            val imageFile = File(cacheManager.appContext.cacheDir, hashedUrl)
            val bufferedOutputStream = BufferedOutputStream(FileOutputStream(imageFile), 65_535)
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bufferedOutputStream)
            bufferedOutputStream.flush()
            bufferedOutputStream.close()
        } catch (e: IOException) {
            // Only IOException is caught and logged, and the caller is not told.
            DraraTixLog.e("Exception storing the image $url to disk", e)
        }
    }
}
