package com.draratix.android.sdk.banner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [DestroyViewAction] for the presenter on the main thread.
 */
internal class BannerDestroyer(private val presenter: BannerNativeBridge) {

    suspend fun destroy() {
        // Destruction happens only when the presenter is still reachable.
        presenter.presenterRef.get()?.run {
            withContext(Dispatchers.Main) { DestroyViewAction(this@run).execute() }
        }
    }
}
