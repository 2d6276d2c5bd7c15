package com.draratix.android.sdk.activity

import com.draratix.android.sdk.analytics.AnalyticsEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A lambda to call when the error dialog OK button is selected.
 */
class ErrorDialogOkLambda(private val controller: DraraTixBaseViewController) : () -> Unit {
    override fun invoke() {
        // Tracking and finishing run on the main dispatcher, in that order, so the OK event is
        // recorded before the ad ends.
        controller.launch(Dispatchers.Main) {
            controller.adProgressTracking.track(AnalyticsEvent.ERROR_DIALOG_OK)
            controller.finishAd()
        }
    }
}
