/*
 * Opens the no-offers screen for an ad, building its presenter from UI components parsed from the
 * ad id.
 */
package com.draratix.android.sdk.presentation

import android.content.Intent
import com.draratix.android.sdk.activity.ActivityHolder
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import com.draratix.android.sdk.api.data.UiComponents.UiComponentsParser

internal class NoOffersActivityJob(
    private val presenter: DefaultPresentationController,
    private val adId: String
) {
    fun run() {
        val intent = Intent(presenter.context, DraraTixNoOffersActivity::class.java)
        // Needed to start an activity from a context that is not itself an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Set before the activity is started.
        ActivityHolder.noOffersPresenter =
            presenter.presentationFactory.createActivityController(presenter, UiComponentsParser().parse(adId))
        presenter.context.startActivity(intent)
    }
}
