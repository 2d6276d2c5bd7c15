package com.draratix.android.sdk.activity

/**
 * Called when the view is being dismissed.
 */
internal suspend fun DraraTixBaseViewController.rewardAdCoroutine() {
    // Returns early once the dismissal has been reported, so repeated calls never re-run the
    // reward script or adDismissed.
    if (finished) {
        return
    }

    if (offer.isRewarded()) {
        presentationController.jsBridge.evaluateJavascript("HYPRPresentationController.adRewarded();")
    }

    // Runs after the reward script, so the page is told of the reward before the dismissal.
    presentationController.adDismissed(offer.wasSkipped())

    // Prevents the reward and dismissal from being reported more than once.
    finished = true
}
