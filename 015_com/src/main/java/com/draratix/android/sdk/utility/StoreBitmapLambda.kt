package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.SoftReference

/**
 * Contains the logic for storing a bitmap in the memory cache and writing it to disk.
 */
internal class StoreBitmapLambda(private val cache: ImageCache, private val key: String, private val bitmap: Bitmap) {
    /**
     * Stores the bitmap for this class in both memory and in a file on disk.
     */
    operator fun invoke() {
        // Stores to the memory cache
        cache.cache[key] = SoftReference(bitmap)

        // Stores the file to disk
        try {
            // This must match the name CacheFileLambda derives, or HasCachedFileLambda will not
            // find written files.
            val outFile = File(cache.context.cacheDir, key.hashCode().toString())
            val outStream = BufferedOutputStream(FileOutputStream(outFile), 65535)
            // PNG is lossless, so the quality argument 0 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, outStream)
            outStream.flush()
            outStream.close()
        } catch (e: IOException) {
            // A disk failure is only logged; the memory entry set above stays.
            DraraTixLog.e("Exception storing the image $key to disk", e)
        }
    }
}
