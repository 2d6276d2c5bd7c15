package com.draratix.android.sdk.utility

import android.content.Context
import android.graphics.Bitmap
import com.draratix.android.sdk.network.NetworkController
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implementation of the [ImageCacheManager] interface to allow other modules to preload and store images.
 * Stores soft references in memory for images that have already been loaded. This makes sure that garbage
 * collection can still recover memory when needed.
 * @param context application context
 * @param memoryCache initial content of the memory cache
 */
internal class ImageCache(
    val context: Context,
    val networkController: NetworkController,
    val memoryCache: MutableMap<String, SoftReference<Bitmap>> = ConcurrentHashMap(),
    val retryCount: Int = 3
) : ImageCacheManager {

    val downloadsInProgress = HashSet<String>()

    // current design does kick off a file download if local cached copy does not exist
    override suspend fun preloadImage(url: String) {
        withContext(Dispatchers.IO) {
            // A URL already being downloaded is not fetched a second time.
            if (downloadsInProgress.contains(url)) {
                DraraTixLog.d("Image $url download already in progress")
                return@withContext
            }

            // An existing cached file means no download is started.
            if (withContext(Dispatchers.IO) { hasCachedFile(url) }) {
                DraraTixLog.d("Image $url already cached")
                return@withContext
            }

            withContext(Dispatchers.IO) {
                startDownload(url)
            }
        }
    }

    /**
     * Memory is checked only when a cached file exists; with no file, the result is whatever
     * startDownload returns.
     */
    override suspend fun loadBitmap(url: String): OperationResult<Bitmap> = withContext(Dispatchers.IO) {
        DraraTixLog.d("fetching [$url]")
        if (!withContext(Dispatchers.IO) { hasCachedFile(url) }) {
            withContext(Dispatchers.IO) { startDownload(url) }
        } else {
            // The soft reference may have been cleared by garbage collection, in which case get()
            // is null and the disk copy is read instead.
            val bitmap = memoryCache[url]?.get()
                ?: withContext(Dispatchers.IO) { loadFromDisk(url) }

            // Null here means neither the memory cache nor the disk gave a bitmap.
            if (bitmap == null) {
                OperationResult.Failure("Failed to retrieve image from cache")
            } else {
                OperationResult.Success(bitmap)
            }
        }
    }
}
