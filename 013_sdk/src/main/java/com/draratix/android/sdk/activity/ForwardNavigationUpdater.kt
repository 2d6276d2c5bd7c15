package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Update whether forward navigation is enabled.
 * @param controller The controller to update the enabled status for.
 * @param forwardNavigationEnabled The updated value.
 */

internal class ForwardNavigationUpdater(
    private val forwardNavigationEnabled: Boolean,
    private val controller: DraraTixWebTrafficViewController
) {
    /**
     * Only logs and forwards the flag to the footer presenter; the header and the controller's own
     * state are left untouched.
     */
    fun run() {
        DraraTixLog.d(
            "DraraTixWebTrafficViewController",
            "Updating forward navigation to ($forwardNavigationEnabled)"
        )
        controller.footerPresenter.enableForwardNavigation(forwardNavigationEnabled)
    }
}
