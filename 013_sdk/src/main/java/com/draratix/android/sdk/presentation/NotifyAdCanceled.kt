package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.activity.PresenterStore
import com.draratix.android.sdk.placement.PlacementImpl
import kotlinx.coroutines.CoroutineScope

/**
 * Tells the placement's show listener that the ad closed without finishing and clears the stored presenters.
 */
class NotifyAdCanceled(
    val controller: ActivityResultListener,
    val placementId: String,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The cast to PlacementImpl throws if the placement is another type; the listener is notified
     * before the presenters are cleared.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        (controller.adStartedNotifier.getPlacement(placementId) as PlacementImpl).run {
            showListener?.onAdClosed(this, false)
        }
        // All three stored presenters are dropped, whichever one was in use.
        PresenterStore.adPresenter = null
        PresenterStore.requiredInfoPresenter = null
        PresenterStore.noOffersPresenter = null
    }
}
