/*
 * Calls resumeController on the presenter, if one is returned, without switching dispatcher.
 */
package com.draratix.android.sdk.fullscreen

internal suspend fun FullscreenViewDispatcher.resumeControllerSuspend() {
    presenterRef.get()?.let { viewProtocol ->
        viewProtocol.resumeController()
    }
}
