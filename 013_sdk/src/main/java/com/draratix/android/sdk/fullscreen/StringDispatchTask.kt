/*
 * Passes the stored message to the presenter's one-argument dispatchEvent, and is skipped when
 * there is no presenter.
 */
package com.draratix.android.sdk.fullscreen

internal class StringDispatchTask(
    private val dispatcher: FullscreenViewDispatcher,
    private val msg: String
) {
    suspend fun run() {
        dispatcher.presenterRef.get()?.dispatchEvent(msg)
    }
}
