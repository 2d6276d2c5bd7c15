/*
 * Hands the click string to the presenter's dispatchString on the caller's thread, if the
 * presenter is FullscreenCallbacks.
 */
package com.draratix.android.sdk.fullscreen

private class FullscreenStringDispatchJob(
    private val owner: FullscreenViewDispatcher,
    private val clickStr: String
) {
    suspend fun execute() {
        val presenter = owner.presenterRef.get()
        if (presenter is FullscreenCallbacks) {
            presenter.dispatchString(clickStr)
        }
    }
}
