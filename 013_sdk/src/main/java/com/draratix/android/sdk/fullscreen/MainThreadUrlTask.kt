/*
 * Opens the stored url through OpenExternalUrlCoroutine on the main thread. If presenterRef.get()
 * is null, run returns at once. Otherwise the presenter must be a DraraTixBaseViewController, or
 * the cast throws.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.OpenExternalUrlCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MainThreadUrlTask(
    private val dispatcher: FullscreenViewDispatcher,
    private val url: String
) {
    suspend fun run() {
        dispatcher.presenterRef.get()?.also { presenter ->
            withContext(Dispatchers.Main) {
                OpenExternalUrlCoroutine(presenter as DraraTixBaseViewController, url)()
            }
        }
    }
}
