package com.draratix.android.sdk.banner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A task that runs work that must be run on the main thread to update
 * the view content.
 *
 * @param presenter The banner native interface impl that was used to retrieve this task.
 * @param text The text handed to the content update task.
 */
internal class MainThreadContentUpdater(private val presenter: BannerNativeInterfaceImpl, private val text: String) {
    suspend fun updateContent() {
        presenter.bannerViewRef.get()?.let {
            // The task runs on the main thread; a cleared banner reference
            // skips the switch entirely.
            withContext(Dispatchers.Main) { ContentUpdateTask(it, text).run() }
        }
    }
}
