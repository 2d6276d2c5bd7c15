package com.draratix.android.sdk.activity

class AdRewardedCoroutine(
    private val controller: DraraTixBaseViewController,
) {
    suspend fun run() {
        // Runs at most once: after isReady is set, later calls return early.
        if (controller.isReady) {
            return
        }

        if (controller.fullScreenConnector.isClosing()) {
            controller.activityResultListener.webView.evaluateJavascript("HYPRPresentationController.adRewarded();")
        }

        // Presented state follows whether full screen is still active at this moment.
        controller.activityResultListener.setPresented(controller.fullScreenConnector.isFullScreenActive())
        controller.isReady = true
    }
}
