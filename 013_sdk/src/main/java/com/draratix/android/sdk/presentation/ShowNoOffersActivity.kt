/*
 * Suspend action that parses the offer data, builds a no-offers presenter from it, stores that
 * presenter in PresenterStore and starts the no-offers activity.
 */
package com.draratix.android.sdk.presentation

import android.content.Intent
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import com.draratix.android.sdk.activity.PresenterStore
import com.draratix.android.sdk.api.data.parseAdData
import kotlinx.coroutines.CoroutineScope

/**
 * Starts the [DraraTixNoOffersActivity] UI.
 */
class ShowNoOffersActivity(
    val controller: ActivityResultListener,
    val offerData: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        val intent = Intent(controller.context, DraraTixNoOffersActivity::class.java)
        // Android requires this flag to start an activity from a context that is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        PresenterStore.noOffersPresenter = controller.applicationModule.createNoOffersPresenter(controller, parseAdData(offerData))
        controller.context.startActivity(intent)
    }
}
