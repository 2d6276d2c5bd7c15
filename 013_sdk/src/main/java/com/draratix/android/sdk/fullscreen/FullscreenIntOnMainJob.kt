/*
 * Shows a toast for the int on the main thread. A null or non-FullscreenCallbacks presenter is
 * ignored. A FullscreenCallbacks presenter must also be a DraraTixBaseViewController, or the cast
 * throws.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class FullscreenIntOnMainJob(
    private val owner: FullscreenViewDispatcher,
    private val value: Int
) {
    suspend fun execute() {
        val presenter = owner.presenterRef.get()
        if (presenter is FullscreenCallbacks) {
            withContext(Dispatchers.Main) {
                (presenter as DraraTixBaseViewController).showToast(value)
            }
        }
    }
}
