package com.draratix.android.sdk.banner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [PlacementFailedHandler] with the given data for the presenter on the main thread.
 */
internal class BannerEventNotifier(private val presenter: BannerNativeBridge, private val data: String) {

    suspend fun notifyEvent() {
        // When the presenter has already been released, the failure data is dropped.
        presenter.presenterRef.get()?.run {
            withContext(Dispatchers.Main) { PlacementFailedHandler(this@run, data).run() }
        }
    }
}
