/*
 * Sets the controller's presented state from hideHeader and, when it is true, clears the web
 * traffic header down to a close button tinted with the header model's close color.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DisplayUtils

internal class HideHeaderLambda(private val controller: DraraTixWebTrafficViewController, private val hideHeader: Boolean) {
    suspend operator fun invoke() {
        with(controller) {
            // setPresented gets the flag even when it is false; only the header changes are
            // skipped then.
            setPresented(hideHeader)
            if (hideHeader) {
                val presenter = controller.webTrafficHeaderPresenter
                with(presenter) {
                    webTrafficHeaderView.apply {
                        hideCountDown()
                        hideFinishButton()
                        hideNextButton()
                        setTitleText("")
                        hidePageCount()
                        hideProgressSpinner()
                        showCloseButton(DisplayUtils.parseHexColor(headerUIModel.closeButtonColor))
                    }
                }
            }

        }

    }
}
