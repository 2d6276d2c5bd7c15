package com.draratix.android.sdk.utility

import android.content.Context
import android.graphics.BitmapFactory
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.NetworkResponse
import java.util.concurrent.ConcurrentHashMap

class ImageMemoryCache(
    val appContext: Context,
    val networkController: NetworkController
) {
    /**
     * memoryCache is concurrent, but seenKeys is a plain HashSet with no locking of its own.
     */
    val memoryCache: MutableMap<Any, Any> = ConcurrentHashMap()
    val maxRetries: Int = 3

    val seenKeys = HashSet<Any>()

    /**
     * Loads the image at [url]: from [memoryCache] when it was loaded before, else from the network,
     * up to [maxRetries] tries. Gives a [ResultValue] holding the Bitmap, or a [ResultFailure].
     */
    suspend fun loadImage(url: String): Result2 {
        memoryCache[url]?.let { return ResultValue(it) }
        repeat(maxRetries) {
            val response = networkController.request(url) { stream -> BitmapFactory.decodeStream(stream) }
            if (response is NetworkResponse.Success && response.value != null) {
                memoryCache[url] = response.value
                return ResultValue(response.value)
            }
        }
        return ResultFailure("Unable to load image $url", 0, null)
    }
}
