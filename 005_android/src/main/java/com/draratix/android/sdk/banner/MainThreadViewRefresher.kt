package com.draratix.android.sdk.banner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A task that runs work that must be run on the main thread to refresh
 * the view.
 *
 * @param presenter The banner native interface impl that was used to retrieve this task.
 */
internal class MainThreadViewRefresher(private val presenter: BannerNativeInterfaceImpl) {
    suspend fun refreshView() {
        presenter.bannerViewRef.get()?.let {
            // The task runs on the main thread; nothing runs once the banner reference is
            // cleared.
            withContext(Dispatchers.Main) { ViewRefreshTask(it).run() }
        }
    }
}
