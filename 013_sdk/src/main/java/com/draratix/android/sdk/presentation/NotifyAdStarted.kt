/*
 * Suspend action that tells the placement's show listener the ad started; with no listener set it
 * does nothing.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.placement.PlacementImpl
import kotlinx.coroutines.CoroutineScope

class NotifyAdStarted(

    val controller: ActivityResultListener,
    val placementId: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        (controller.adStartedNotifier.getPlacement(placementId) as PlacementImpl).run {
            showListener?.onAdStarted(this)
        }
    }
}
