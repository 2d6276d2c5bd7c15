/*
 * Returns an image result for a key by checking the memory map, then the hashed cache file; a hit
 * loads the bitmap, and a miss hands off to cacheImageJob.
 */
package com.draratix.android.sdk.utility

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun NetworkRequestManager.imageFetcher(imageKey: String): Any =
    withContext(Dispatchers.Default) {
        DraraTixLog.d("ImageCacheManager", "fetching [$imageKey]")
        val isCached = withContext(Dispatchers.IO) {
            cache.containsKey(imageKey) ||
                withContext(Dispatchers.IO) {
                    // filename is based off hash of image key
                    File(context.cacheDir, imageKey.hashCode().toString())
                }.exists()
        }

        if (isCached) {
            val cachedImage =
                withContext(Dispatchers.IO) {
                    loadBitmapCoroutine(imageKey)
                }

            // A null from loadBitmapCoroutine becomes a ResultFailure with code 0 and no cause,
            // even though the key was found; a bitmap is wrapped in ResultSuccess.
            return@withContext cachedImage?.let { ResultSuccess(it) }
                ?: ResultFailure("Failed to retrieve image from cache", 0, null)
        } else {
            return@withContext withContext(Dispatchers.IO) {
                cacheImageJob(imageKey)
            }
        }
    }
