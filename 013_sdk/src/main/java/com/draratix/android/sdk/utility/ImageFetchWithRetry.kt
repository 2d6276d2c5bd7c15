package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.draratix.android.sdk.network.SuccessResponse

/**
 * Task used for retrieving an image from [url] using [cacheManager].
 * If there are no images at [url] or a network error occurs the fetch will be attempted
 * up to maxRetries times in total.
 */
class ImageFetchWithRetry(private val cacheManager: ImageMemoryCache, private val url: String) {
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun run(): Bitmap? {
        DraraTixLog.d("ImageCacheManager", "---fetchBitmap($url)")
        var bitmapResult: Bitmap? = null
        // Every loop pass is one fetch attempt, so maxRetries is the total attempt count; with a
        // value of zero or one, exactly one attempt is made.
        var k = cacheManager.maxRetries
        do {

            when (
                val result = cacheManager.networkController.fetch(url = url) { inputStream ->
                    inputStream.use(BitmapFactory::decodeStream)
                }
            ) {
                is SuccessResponse -> {
                    // A success response outside 2xx is logged and retried just like a network
                    // failure, so a body decoded from an error page is never returned.
                    if (result.responseCode !in 200..299) {
                        DraraTixLog.e("ImageCacheManager", "error fetching bitmap $url")
                    } else {
                        bitmapResult = result.data
                    }
                }
                else -> {
                    DraraTixLog.e("ImageCacheManager", "error fetching bitmap $url")
                }
            }

        } while (--k > 0 && bitmapResult == null)

        // Null once every attempt has failed, or when decodeStream could not decode the body.
        return bitmapResult
    }
}
