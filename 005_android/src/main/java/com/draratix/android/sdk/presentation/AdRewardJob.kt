/*
 * Passes a reward name and amount to the placement's show listener.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.placement.DraraTixRewardedShowListener

internal class AdRewardJob(
    private val presenter: DefaultPresentationController,
    private val adId: String,
    private val rewardName: String,
    private val rewardAmount: Int
) {
    fun run() {
        val placement = presenter.controller.getPlacement(adId)
        // Only a rewarded listener has onAdRewarded; for a null or any other listener the reward
        // is dropped without notice.
        if (placement.showListener is DraraTixRewardedShowListener) {
            (placement.showListener as DraraTixRewardedShowListener)
                .onAdRewarded(placement, rewardName, rewardAmount)
        }
    }
}
