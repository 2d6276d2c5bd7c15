/*
 * Process-wide singleton of shared SDK objects. Its lateinit fields throw if read before
 * assignment, and its nullable controllers may be absent.
 */
package com.draratix.android.sdk.core

import android.annotation.SuppressLint
import android.content.Context
import com.draratix.android.sdk.analytics.ClientErrorControllerIf
import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.model.PlatformData
import com.draratix.android.sdk.model.PreloadedVastData
import com.draratix.android.sdk.preload.CacheControllerIf
import com.draratix.android.sdk.preload.MraidController
import com.draratix.android.sdk.utility.ImageCacheManager

/**
 * Lint warns about a Context stored in a static object, and this annotation silences that warning.
 */
@SuppressLint("StaticFieldLeak")
object DependencyHolder {

    lateinit var appContext: Context
    lateinit var platformData: PlatformData
    lateinit var userId: String
    lateinit var distributorId: String
    lateinit var preloadedData: PreloadedVastData
    lateinit var mraidPreloadManager: MraidController
    lateinit var imageCacheManager: ImageCacheManager
    var cacheManager: CacheControllerIf? = null
    var clientErrorController: ClientErrorControllerIf? = null
    var eventController: EventController? = null

    /**
     * Clears only the error and event controllers. Every other field, including cacheManager,
     * keeps its value.
     */
    fun reset() {
        clientErrorController = null
        eventController = null
    }
}
