package com.draratix.android.sdk.utility

import java.io.File

/**
 * Contains the logic for getting the on-disk representation of a cached bitmap.
 */
internal class CacheFileLambda(private val cache: ImageCache, private val key: String) {
    /**
     * Returns the on-disk representation of a bitmap.
     *
     * @return The file on-disk representing the bitmap.
     */
    operator fun invoke(): File {
        // The file name is the key's hash code, so two keys with equal hash codes share one file.
        return File(cache.context.cacheDir, key.hashCode().toString())
    }
}
