package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.BrowserClosedCoroutine
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MainThreadControllerTask(
    private val dispatcher: FullscreenViewDispatcher
) {
    suspend fun run() {
        // If the presenter reference is empty the task does nothing, so a late task after teardown
        // is dropped silently.
        dispatcher.presenterRef.get()?.also { presenter ->
            withContext(Dispatchers.Main) {
                // The cast throws if the presenter is not a DraraTixBaseViewController; this runs on
                // the main thread.
                BrowserClosedCoroutine(presenter as DraraTixBaseViewController)()
            }
        }
    }
}
