package com.draratix.android.sdk.activity

internal class AdRewardedCoroutine(
    private val controller: DraraTixBaseViewController,
) {
    suspend fun run() {
        // Runs at most once: after isReady is set, later calls return early.
        if (controller.isReady) {
            return
        }

        if (controller.fullScreenConnector.isPayoutComplete) {
            controller.activityResultListener.onAdRewarded()
        }

        // The ad is reported dismissed, as finished when the view model says the ad completed.
        controller.activityResultListener.onAdDismissed(controller.fullScreenConnector.isAdCompleted)
        controller.isReady = true
    }
}
