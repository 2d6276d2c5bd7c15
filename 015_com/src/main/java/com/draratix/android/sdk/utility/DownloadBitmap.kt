package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.draratix.android.sdk.network.NetworkResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches a [Bitmap] from the given [url] or returns null upon failure
 * @receiver [ImageCache] the cache whose network controller and retry count are used
 * @param url the URL of the [Bitmap]
 * @return null if the [Bitmap] couldn't be fetched, or a [Bitmap] upon success
 */
internal suspend fun ImageCache.downloadBitmap(url: String): Bitmap? = withContext(Dispatchers.IO) {
    DraraTixLog.d("---fetchBitmap($url)")
    // retryCount counts total attempts, not extra retries: 3 gives at most 3 requests. Zero or
    // less still makes one request, because the loop checks afterwards.
    var currentRetry: Int = retryCount
    var bitmap: Bitmap? = null
    do {
        // The stream is closed once decoding ends.
        val result = networkController.get(url, block = { stream ->
            stream.use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        })

        // decodeStream returns null for undecodable data, so a successful response can still leave
        // bitmap null and trigger another attempt.
        bitmap = if (result is NetworkResult.NetworkSuccess && result.isSuccessful()) {
            result.value
        } else {
            DraraTixLog.e("error fetching bitmap $url")
            null
        }
        currentRetry--
    } while (currentRetry > 0 && bitmap == null)
    bitmap
}
