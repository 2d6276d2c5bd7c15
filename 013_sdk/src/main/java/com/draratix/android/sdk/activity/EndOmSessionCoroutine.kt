/*
 * Ends the controller's OM ad session by finishing the inner ad session and clearing both
 * references, doing nothing where the tracker or session is null.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

internal class EndOmSessionCoroutine(
    private val controller: DraraTixBaseViewController,
) {
    suspend fun run() {
        DraraTixLog.d("DraraTixBaseViewController", "endOMSession")
        controller.omTracker?.apply {
            omAdSession?.apply {
                adSession?.finish()
                adSession = null
            }
            omAdSession = null
        }
    }
}
