package com.draratix.android.sdk.banner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [BrowserClosedHandler] for the presenter on the main thread.
 */
internal class BannerStateUpdater(private val presenter: BannerNativeBridge) {

    suspend fun update() {
        // The handler is skipped when the presenter reference has been cleared.
        presenter.presenterRef.get()?.run {
            withContext(Dispatchers.Main) { BrowserClosedHandler(this@run).run() }
        }
    }
}
