/*
 * Resolves the bitmap for one URL in three tiers: the in-memory map of soft references, then a
 * file in the app cache directory, and only when neither is present a download through
 * ImageDownloadTask. The outcome is wrapped in Result, with a cache miss reported as Failure.
 */
package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Task used for retrieving the image for [url] from [cacheManager],
 * downloading it when it is not cached yet
 */
class LoadImageTask(private val cacheManager: ImageMemoryCache, private val url: String) {
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun run(): Result<Bitmap> {
        DraraTixLog.d("ImageCacheManager", "fetching [$url]")
        // Presence alone picks the branch: a map key whose soft reference was cleared, with no
        // file on disk, ends in Failure with code 0 instead of a download.
        return if (withContext(Dispatchers.IO) {
            cacheManager.memoryCache.containsKey(url) || withContext(Dispatchers.IO) {
                val hashedUrl = url.hashCode().toString()
                File(cacheManager.appContext.cacheDir, hashedUrl)
            }.exists()
        }) {
            val finalBitmap = withContext(Dispatchers.IO) {
                val cachedBitmap = cacheManager.memoryCache[url]?.get()
                cachedBitmap
                    ?: withContext(Dispatchers.IO) {
                        val imageFile = withContext(Dispatchers.IO) {
                            // The file name is the decimal hashCode of the URL, the same name
                            // StoreBitmapToCache writes to.
                            val hashedUrl = url.hashCode().toString()
                            File(
                                cacheManager.appContext.cacheDir,
                                hashedUrl
                            )
                        }
                        BitmapFactory.decodeFile(imageFile.absolutePath)
                    }
            }

            if (finalBitmap == null) {
                Result.Failure("Failed to retrieve image from cache", 0, null)
            } else {
                Result.ResultValue(finalBitmap)
            }
        } else {
            withContext(
                Dispatchers.IO
            ) { ImageDownloadTask(cacheManager, url).run() }
        }
    }
}
