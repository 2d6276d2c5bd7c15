/*
 * Once the cache journal loads, clears outdated cache data, records the current distributor and
 * user ids, then runs the supplied callback.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.preload.CacheControllerIf
import com.draratix.android.sdk.utility.Utils

internal class CacheJournalLoadedListener(private val controller: DraraTixController, private val callback: () -> Unit) : CacheControllerIf.CacheLoadListener {
    override fun onCacheJournalLoaded() {
        // Fails unless called on the main thread.
        Utils.assertRunningOnMainThread()
        controller.deleteCacheIfDistIdOrUserIdChanged(controller.distributorId, controller.userId)
        controller.deleteCacheIfVastCacheVersionUpdated()
        controller.saveInitializationData(controller.distributorId, controller.userId)

        // The callback runs last, after every cleanup and save step.
        callback()
    }
}
