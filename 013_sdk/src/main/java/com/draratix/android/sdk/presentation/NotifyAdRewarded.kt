/*
 * Suspend action that passes the reward name and amount to the placement's show listener.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.placement.DraraTixRewardedShowListener
import com.draratix.android.sdk.placement.PlacementImpl
import kotlinx.coroutines.CoroutineScope

class NotifyAdRewarded(
    val controller: ActivityResultListener,
    val placementId: String,
    val rewardName: String,
    val rewardAmount: Int,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Only a listener implementing DraraTixRewardedShowListener is called; any other listener, or
     * none, makes this a no-op.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        (controller.adStartedNotifier.getPlacement(placementId) as PlacementImpl).run {
            (showListener as? DraraTixRewardedShowListener)?.onAdRewarded(this, rewardName, rewardAmount)
        }
    }
}
