/*
 * Hands the stored text to OpenShareSheetCoroutine for the current presenter and invokes it inside
 * withContext(Dispatchers.Main), so run suspends until that block completes. If presenterRef.get()
 * returns null, run returns without switching threads.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.OpenShareSheetCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MainThreadTextRelayTask(
    private val dispatcher: FullscreenViewDispatcher,
    private val text: String
) {
    suspend fun run() {
        dispatcher.presenterRef.get()?.also { presenter ->
            withContext(Dispatchers.Main) {
                // The presenter must be a DraraTixBaseViewController or this cast throws.
                OpenShareSheetCoroutine(presenter as DraraTixBaseViewController, text)()
            }
        }
    }
}
