package com.draratix.android.sdk.banner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A task that runs work that must be run on the main thread to finish
 * the view.
 *
 * @param presenter The banner native interface impl that was used to retrieve this task.
 */
internal class MainThreadViewFinisher(private val presenter: BannerNativeInterfaceImpl) {
    suspend fun finishView() {
        presenter.bannerViewRef.get()?.let {
            // Finishing runs on the main thread and is skipped when the banner reference is gone.
            withContext(Dispatchers.Main) { ViewFinishTask(it).run() }
        }
    }
}
