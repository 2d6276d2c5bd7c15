/*
 * Notifies the presenter, marks the controller finished, tears down the Open Measurement session,
 * then finishes the hosting activity, in that order.
 */
package com.draratix.android.sdk.activity

import android.app.Activity

internal class FinishActivityAndSessionAction(private val controller: DraraTixBaseViewController) {

    suspend fun execute() {
        controller.presenter.onActivityFinishing()
        controller.isFinished = true
        controller.omController?.run {
            jsSession?.run {
                adSession?.finish()
                adSession = null
            }

            jsSession = null
        }
        (controller.activity as Activity).finish()
    }
}
