/*
 * Lets callers show a placement's ad by passing lambdas instead of writing a listener class; the
 * lambdas are wrapped in one object handed to the placement's own showAd.
 */
package com.draratix.android

import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.DraraTixRewardedShowListener
import com.draratix.android.sdk.placement.DraraTixShowListener
import com.draratix.android.sdk.placement.Placement

/**
 * onAdRewarded defaults to a no-op, so callers of non-rewarded placements can leave it out.
 */
fun Placement.showAd(
    onAdClosed: (placement: Placement) -> Unit,
    onAdDisplayError: (placement: Placement, error: DraraTixErrors) -> Unit,
    onAdImpression: (placement: Placement) -> Unit,
    onAdStarted: (placement: Placement) -> Unit,
    onAdRewarded: (placement: Placement, rewardName: String, rewardValue: Int) -> Unit = { _, _, _ -> }
) {
    // The object implements both listener interfaces, so one instance serves standard and rewarded
    // ads.
    showAd(object : DraraTixShowListener, DraraTixRewardedShowListener {
        // The finished flag is dropped, so the closed callback cannot tell a completed ad from an
        // early close.
        override fun onAdClosed(placement: Placement, finished: Boolean) {
            onAdClosed(placement)
        }

        override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) {
            onAdDisplayError(placement, draraTixError)
        }

        override fun onAdImpression(placement: Placement) {
            onAdImpression(placement)
        }

        override fun onAdStarted(placement: Placement) {
            onAdStarted(placement)
        }

        override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) {
            onAdRewarded(placement, rewardName, rewardValue)
        }
    })
}
