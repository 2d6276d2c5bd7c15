/*
 * Logs and ends the controller's open measurement session, or does nothing when there is no
 * measurement controller.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

class EndOmSessionJob(
    private val controller: DraraTixBaseViewController
) {
    suspend fun execute() {
        DraraTixLog.d("endOMSession")
        controller.openMeasurementController?.endSession()
    }
}
