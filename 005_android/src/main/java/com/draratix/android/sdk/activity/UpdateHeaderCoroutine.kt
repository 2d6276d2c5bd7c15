/*
 * Passes the page-loaded flag to the loading state and, once the page is loaded, resets the header
 * to show only a close button.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DisplayUtils

/**
 * Update the header text display.
 */
internal val DraraTixWebTrafficViewController.updateHeader: suspend (isCurrentPageLoaded: Boolean) -> Unit
    get() = { isCurrentPageLoaded ->
        setLoadingState(isCurrentPageLoaded)

        if (isCurrentPageLoaded) {
            // When not loaded, the header is left untouched here; only setLoadingState runs.
            with(webTrafficHeaderPresenter) {
                view.hideCountDown()
                view.hideFinishButton()
                view.hideNextButton()
                view.setTitleText("")
                view.hidePageCount()
                view.hideProgressSpinner()
                view.showCloseButton(
                    DisplayUtils.parseColor(
                        model.closeButtonColor
                    )
                )
            }
        }
    }
