package com.draratix.android.sdk.banner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A task that runs work that must be run on the main thread to clean
 * the view.
 *
 * @param presenter The banner native interface impl that was used to retrieve this task.
 */
internal class MainThreadViewCleaner(private val presenter: BannerNativeInterfaceImpl) {
    suspend fun cleanView() {
        presenter.bannerViewRef.get()?.let {
            // Cleaning runs on the main thread and is skipped when the banner reference is gone.
            withContext(Dispatchers.Main) { ViewCleanTask(it).run() }
        }
    }
}
