package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns the cached bitmap for [url], or loads it on the IO dispatcher.
 */
internal suspend fun NetworkRequestManager.loadBitmap(url: String): Bitmap? = cache[url]?.get() ?: withContext(Dispatchers.IO) {
    // Only cache misses reach the IO dispatcher; a cleared cache reference counts as a miss.
    DiskBitmapLoader(imageCacheManager = this@loadBitmap, identifier = url)
}
