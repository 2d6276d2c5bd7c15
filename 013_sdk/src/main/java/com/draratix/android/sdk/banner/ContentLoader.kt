package com.draratix.android.sdk.banner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [LoadContentAction] for the presenter on the main thread.
 */
internal class ContentLoader(private val presenter: BannerNativeBridge, private val url: String) {

    suspend fun load() {
        // Nothing is loaded if the presenter has already been released.
        presenter.presenterRef.get()?.run {
            withContext(Dispatchers.Main, LoadContentAction(this, url))
        }
    }
}
