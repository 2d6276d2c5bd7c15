/*
 * Returns the OM SDK js from the app cache when present, else fetches it from the network and
 * rewrites the cache with it.
 */
package com.draratix.android.sdk.om

import android.content.Context
import com.draratix.android.sdk.network.NetworkResult
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.withContext

internal class OmSdkJsLoader(
    private val url: String,
    private val manager: OmSessionManager,
    private val context: Context
) {
    /**
     * Returns the cached OM SDK js if it exists, otherwise downloads it and caches it.
     * Returns null when the download fails.
     */
    suspend fun load(): String? {
        // The cache file is named after the URL's last path segment, so a/b/omsdk.js is cached as
        // omsdk.js.
        val fileName = url.substringAfterLast("/")
        val file = withContext(manager.ioDispatcher) {
            OmSdkCacheFileResolver(context, fileName).resolve()
        }

        return if (file.exists()) {
            file.readText()
        } else {
            val jsResponse = manager.networkController.fetch(url)
            return if (jsResponse is NetworkResult.NetworkSuccess) {
                val jsString = jsResponse.data as String
                withContext(manager.ioDispatcher) {
                    // Writing clears the whole cache folder first, so only the latest downloaded
                    // script stays cached.
                    OmSdkJsCacheWriter(context, fileName, jsString).write()
                }
                jsString
            } else {
                DraraTixLog.e("Error with network call to fetch OM SDK js library. $url")
                null
            }
        }
    }
}
