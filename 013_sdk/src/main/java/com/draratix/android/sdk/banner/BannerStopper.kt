package com.draratix.android.sdk.banner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [StopAdAction] for the presenter on the main thread.
 */
internal class BannerStopper(private val presenter: BannerNativeBridge) {

    suspend fun stop() {
        // Nothing happens when the presenter reference is empty.
        presenter.presenterRef.get()?.run {
            withContext(Dispatchers.Main) { StopAdAction(this@run).execute() }
        }
    }
}
