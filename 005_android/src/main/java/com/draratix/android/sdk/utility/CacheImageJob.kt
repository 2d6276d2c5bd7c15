/*
 * Downloads one image and, only when a bitmap comes back, writes it to the cache, both on the IO
 * dispatcher. The url stays in manager.activeKeys for the whole attempt, which is how
 * CacheImageIfNeededJob recognises a download in progress.
 */
package com.draratix.android.sdk.utility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CacheImageJob(
    private val manager: NetworkRequestManager,
    private val url: String,
) {

    suspend operator fun invoke(): Result {
        manager.activeKeys.add(url)
        try {
            val bitmap = withContext(Dispatchers.IO) {
                FetchBitmapCoroutine(manager, url).invoke()
            }

            if (bitmap != null) {
                withContext(Dispatchers.IO) {
                    BitmapCacheWriter(manager, url, bitmap).invoke()
                }
            }

            // A null bitmap means nothing was written to the cache, so the caller gets a Failure
            // message instead.
            return if (bitmap != null) {
                Result.Success(bitmap)
            } else {
                Result.Failure("Failed to download and cache image")
            }
        } finally {
            // Also reached if the fetch or write throws, so the url never stays marked as in
            // progress.
            manager.activeKeys.remove(url)
        }
    }
}
