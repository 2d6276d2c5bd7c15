/*
 * Suspend action that tells the placement's show listener the ad closed after finishing, then
 * detaches that listener.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.placement.PlacementImpl
import kotlinx.coroutines.CoroutineScope

class NotifyAdFinished(
    val controller: ActivityResultListener,
    val placementId: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        (controller.adStartedNotifier.getPlacement(placementId) as PlacementImpl).run {
            showListener?.onAdClosed(this, true)
            // Later callbacks on this placement then find no listener.
            showListener = null
        }
    }
}
