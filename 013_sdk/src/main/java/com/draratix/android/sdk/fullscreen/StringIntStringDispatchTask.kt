/*
 * Passes the permission, request code and message, in that order, to the presenter's
 * three-argument dispatchEvent; nothing happens when there is no presenter.
 */
package com.draratix.android.sdk.fullscreen

internal class StringIntStringDispatchTask(
    private val dispatcher: FullscreenViewDispatcher,
    private val permission: String,
    private val requestCode: Int,
    private val msg: String
) {
    suspend fun run() {
        dispatcher.presenterRef.get()?.dispatchEvent(permission, requestCode, msg)
    }
}
