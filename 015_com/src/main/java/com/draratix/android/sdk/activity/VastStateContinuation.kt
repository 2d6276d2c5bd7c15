/*
 * Re-enters the controller's catalog frame event handling with a null second argument.
 */
package com.draratix.android.sdk.activity

class VastStateContinuation(private val controller: DraraTixVastViewController) {
    suspend fun execute() {
        DraraTixVastViewController.handleCatalogFrameEvent(controller, null)
    }
}
