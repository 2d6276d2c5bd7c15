/*
 * Switches the web traffic header to its final state by hiding the other controls and showing a
 * finish button styled from the header model.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DisplayUtils

/**
 * Show a "Finish" button.
 *
 * @return the coroutine that displays the finish button
 */
internal val DraraTixWebTrafficViewController.showFinishButton: suspend () -> Unit
    get() = {
        with(webTrafficHeaderPresenter) {
            view.apply {
                // Title and page count stay; close, countdown, next and the spinner are hidden
                // first.
                hideCloseButton()
                hideCountDown()
                hideNextButton()
                hideProgressSpinner()
                showFinishButton(
                    model.finishButtonText,
                    DisplayUtils.parseColor(model.finishButtonColor),
                    DisplayUtils.parseColor(model.chevronColor),
                    model.finishButtonMinHeight,
                    model.finishButtonMinWidth
                )
            }
        }
    }
