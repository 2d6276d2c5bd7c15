package com.draratix.android.sdk.banner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A task that runs work that must be run on the main thread to retrieve
 * a click URL.
 *
 * @param presenter The banner native interface impl that was used to retrieve this task.
 * @param text The text handed to the click URL update task.
 */
internal class MainThreadClickUrlUpdater(private val presenter: BannerNativeInterfaceImpl, private val text: String) {
    suspend fun updateClickUrl() {
        presenter.bannerViewRef.get()?.let {
            // The task runs on the main thread; a cleared banner reference means no switch and
            // no update.
            withContext(Dispatchers.Main) { ClickUrlUpdateTask(it, text).run() }
        }
    }
}
