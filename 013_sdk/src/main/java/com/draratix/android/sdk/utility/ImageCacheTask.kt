/*
 * Downloads one image URL into an ImageMemoryCache unless it is already cached or being fetched.
 * The cache's seenKeys set marks downloads that are in progress.
 */
package com.draratix.android.sdk.utility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImageCacheTask(private val cache: ImageMemoryCache, private val url: String) {
    suspend fun run(): Any {
        if (url in cache.seenKeys) {
            DraraTixLog.d("ImageCacheManager", "Image $url download already in progress")
            return Unit
        }
        if (cache.checkImageCached(url)) {
            DraraTixLog.d("ImageCacheManager", "Image $url already cached")
            return Unit
        }
        return withContext(Dispatchers.IO) {
            // The key is marked before the download, so a later task for the same URL returns
            // early while this one runs.
            cache.seenKeys.add(url)
            val bitmap = cache.imageFetchWithRetry(url)
            if (bitmap != null) {
                cache.storeBitmapToCache(url, bitmap)
            }
            cache.seenKeys.remove(url)
            // Success yields the bitmap, and failure yields code 0.
            if (bitmap != null) ResultValue(bitmap) else Failure("Failed to download and cache image", 0, null)
        }
    }


}
