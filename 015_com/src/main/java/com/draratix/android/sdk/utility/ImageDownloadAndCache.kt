/*
 * Downloads one image URL through a shared ImageCache and stores the bitmap there if it arrives.
 * The result is wrapped in an OperationResult.
 */
package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImageDownloadAndCache(
    private val imageCache: ImageCache,
    private val url: String
) {
    internal suspend fun downloadAndCache(): OperationResult<Bitmap> {
        // The URL is listed in the cache's downloadsInProgress while the download and store run.
        // It is removed once both are done, whether or not a bitmap arrived.
        imageCache.downloadsInProgress.add(url)
        val imageDownloaded = withContext(Dispatchers.IO) { imageCache.downloadBitmap(url) }
        if (imageDownloaded != null) {
            withContext(Dispatchers.IO) { imageCache.storeBitmap(url, imageDownloaded) }
        }
        imageCache.downloadsInProgress.remove(url)
        return if (imageDownloaded != null) {
            OperationResult.Success(imageDownloaded)
        } else {
            OperationResult.Failure("Failed to download and cache image", 0, null)
        }
    }
}
