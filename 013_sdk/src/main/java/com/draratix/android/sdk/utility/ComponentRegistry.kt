package com.draratix.android.sdk.utility

import android.content.Context
import com.draratix.android.sdk.network.NetworkController
import java.util.concurrent.ConcurrentHashMap

class ComponentRegistry(
    val appContext: Context,
    val networkController: NetworkController
) {
    /**
     * memoryCache is concurrent, but seenKeys is a plain HashSet with no locking of its own.
     */
    val memoryCache: MutableMap<Any, Any> = ConcurrentHashMap()
    val maxRetries: Int = 3

    val seenKeys = HashSet<Any>()
}
