/*
 * Logs the enabled flag and passes it to the footer presenter, which turns backward navigation on
 * or off.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

internal class UpdateBackNavigationLambda(private val controller: DraraTixWebTrafficViewController, private val enabled: Boolean) {
    suspend operator fun invoke() {
        DraraTixLog.d("DraraTixWebTrafficViewController", "Updating back navigation to ($enabled)")

        controller.footerPresenter.enableBackwardNavigation(enabled)
    }
}
