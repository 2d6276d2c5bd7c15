package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DisplayUtils

/**
 * Update the header UI to allow the user to finish the traffic view.
 * @param controller The controller to update the finish button for.
 */

internal class FinishButtonUpdater(private val controller: DraraTixWebTrafficViewController) {
    /**
     * Hides every other header control before showing the finish button, so the close, countdown,
     * next and spinner views never stay visible beside it.
     */
    fun run() {
        val presenter = controller.webTrafficHeaderPresenter
        presenter.view.hideCloseButton()
        presenter.view.hideCountDown()
        presenter.view.hideNextButton()
        presenter.view.hideProgressSpinner()
        // Both colors go through DisplayUtils.parseColor on each call, so the header model keeps
        // them as strings.
        presenter.view.showFinishButton(
            presenter.headerModel.finishButtonText,
            DisplayUtils.parseHexColor(presenter.headerModel.finishButtonColor),
            DisplayUtils.parseHexColor(presenter.headerModel.chevronColor),
            presenter.headerModel.finishButtonMinWidth,
            presenter.headerModel.finishButtonMinHeight
        )
    }
}
