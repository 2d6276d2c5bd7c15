/*
 * Forwards to the presenter when presenterRef.get() returns one, otherwise does nothing.
 */
package com.draratix.android.sdk.fullscreen

internal suspend fun FullscreenViewDispatcher.pauseControllerSuspend() {
    presenterRef.get()?.let { viewProtocol ->
        viewProtocol.resumeController()
    }
}
