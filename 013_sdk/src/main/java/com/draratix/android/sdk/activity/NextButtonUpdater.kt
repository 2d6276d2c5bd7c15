package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DisplayUtils

/**
 * Update the header UI to allow the user to navigate to the next page.
 * @param controller The controller to update the next button for.
 */

internal class NextButtonUpdater(private val controller: DraraTixWebTrafficViewController) {
    /**
     * Unlike FinishButtonUpdater, this leaves the close button as it is and hides the finish
     * button instead.
     */
    fun run() {
        val presenter = controller.webTrafficHeaderPresenter
        presenter.view.hideCountDown()
        presenter.view.hideFinishButton()
        presenter.view.hideProgressSpinner()
        // Width and height are minimums taken from the header model; parseColor converts the
        // stored color strings.
        presenter.view.showNextButton(
            presenter.headerModel.nextButtonText,
            DisplayUtils.parseHexColor(presenter.headerModel.nextButtonColor),
            DisplayUtils.parseHexColor(presenter.headerModel.chevronColor),
            presenter.headerModel.nextButtonMinWidth,
            presenter.headerModel.nextButtonMinHeight
        )
    }
}
