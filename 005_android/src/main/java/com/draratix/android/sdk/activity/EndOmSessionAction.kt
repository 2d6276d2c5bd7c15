/*
 * Finishes and clears the Open Measurement ad session held by the controller's JS session, then
 * drops the JS session itself.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

internal class EndOmSessionAction(private val controller: DraraTixBaseViewController) {
    suspend fun execute() {
        DraraTixLog.d("DraraTixBaseViewController", "endOMSession")

        controller.omController?.let {
            // Each level is null-checked, so a missing controller or session makes this a no-op.
            it.jsSession?.run {
                adSession?.finish()
                adSession = null
            }
            it.jsSession = null
        }
    }
}
