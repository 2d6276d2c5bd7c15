/*
 * Downloads and decodes a bitmap through networkClient, counting only a DownloadSuccess with a 2xx
 * status as success. It retries until a bitmap is obtained or the retry budget runs out, and
 * returns null if every attempt fails.
 */
package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import com.draratix.android.sdk.network.DownloadSuccess

/**
 * Downloads the bitmap at [url], retrying while no bitmap was obtained and retries remain.
 */
internal suspend fun NetworkRequestManager.fetchBitmap(
    url: String
): Bitmap? {
    DraraTixLog.d("ImageCacheManager", "---fetchBitmap($url)")
    // With maxRetries 3 there are at most three attempts. Because this is a do-while loop, a value
    // of 0 or less still makes exactly one attempt.
    var retryCount = maxRetries
    var bitmap: Bitmap? = null
    do {

        val result = networkClient.download(url, DecodeStreamBitmapLambda)

        // A success outside 200..299, for example 304, is treated like a failed download.
        if (result is DownloadSuccess && result.statusCode in 200..299) {
            bitmap = result.data
        } else {
            DraraTixLog.e("ImageCacheManager", "error fetching bitmap $url")
        }
        retryCount--
    } while (retryCount > 0 && bitmap == null)
    return bitmap
}
