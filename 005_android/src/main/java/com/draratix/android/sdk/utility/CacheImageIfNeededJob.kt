/*
 * Skips work for a url that is already downloading or already cached, returning Unit in both
 * cases, and otherwise returns the Result of CacheImageJob run on the IO dispatcher.
 */
package com.draratix.android.sdk.utility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CacheImageIfNeededJob(
    private val manager: NetworkRequestManager,
    private val url: String
) {
    suspend operator fun invoke(): Any {
        // The url is only read from activeKeys here; CacheImageJob is what adds and removes it.
        if (manager.activeKeys.contains(url)) {
            DraraTixLog.d("ImageCacheManager", "Image $url download already in progress")
            return Unit
        }

        if (withContext(Dispatchers.IO) {
                CacheExistenceCheck(manager, url).invoke()
            }
        ) {
            DraraTixLog.d("ImageCacheManager", "Image $url already cached")
            return Unit
        }

        return withContext(Dispatchers.IO) {
            CacheImageJob(manager, url).invoke()
        }
    }
}
