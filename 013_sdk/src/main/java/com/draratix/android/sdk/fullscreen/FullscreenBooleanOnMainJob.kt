package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Toggles the custom close button on the main thread. The presenter must also be a
 * DraraTixBaseViewController, or the cast throws.
 */
private class FullscreenBooleanOnMainJob(
    private val owner: FullscreenViewDispatcher,
    private val enable: Boolean
) {
    suspend fun execute() {
        val presenter = owner.presenterRef.get()
        if (presenter is FullscreenCallbacks) {
            withContext(Dispatchers.Main) {
                (presenter as DraraTixBaseViewController).toggleCustomCloseButton(enable)
            }
        }
    }
}
