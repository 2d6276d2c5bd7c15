package com.draratix.android.sdk.utility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Contains the logic for checking if an image entry is cached in memory or was stored to disk.
 */
internal class HasCachedFileLambda(private val cache: ImageCache, private val key: String) {
    /**
     * Checks if an entry is in the memory cache or was written to disk.
     *
     * @return True if it is cached, False if it is not.
     */
    suspend operator fun invoke(): Boolean {
        // Check memory cache
        if (cache.memoryCache.containsKey(key)) {
            return true
        }
        // Check disk cache
        return withContext(Dispatchers.IO) {
            CacheFileLambda(cache, key).invoke()
        }.exists()
    }
}
