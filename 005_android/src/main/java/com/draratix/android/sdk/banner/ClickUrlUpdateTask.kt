/*
 * Reports a failed placement load by mapping the error name to DraraTixErrors, logging it and
 * completing the view's pending result with false.
 */
package com.draratix.android.sdk.banner

import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.utility.DraraTixLog

internal class ClickUrlUpdateTask(
    private val controller: BannerPresenter,
    private val errorName: String
) {

    suspend fun run() {
        // A name that matches no DraraTixErrors value maps to UNKNOWN instead of throwing.
        val error = try {
            DraraTixErrors.valueOf(errorName)
        } catch (e: IllegalArgumentException) {
            DraraTixErrors.UNKNOWN
        }

        controller.viewHolder?.let {
            DraraTixLog.e("DraraTixBannerView", "Placement failed to load with error $error")
            it.view.result?.invoke(false)
            // Cleared so no later task can invoke the same result again.
            it.view.result = null
        }
    }
}
