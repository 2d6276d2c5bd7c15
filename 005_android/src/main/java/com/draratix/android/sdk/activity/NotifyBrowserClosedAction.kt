/*
 * Tells the controller's native interface that the browser has been closed.
 */
package com.draratix.android.sdk.activity

internal class NotifyBrowserClosedAction(private val controller: DraraTixBaseViewController) {

    suspend fun execute() {
        controller.nativeInterface.draraTixBrowserClosed()
    }
}
