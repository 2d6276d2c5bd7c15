/*
 * Switches the web traffic header to its next-button state: it hides the countdown, the finish
 * button and the spinner, then shows the next button styled from the presenter's header settings.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DisplayUtils
import kotlinx.coroutines.CoroutineScope

internal class WebTrafficNextButtonLambda(private val controller: DraraTixWebTrafficViewController){
    suspend operator fun invoke(scope: CoroutineScope) {
        val webTrafficHeaderPresenter = controller.webTrafficHeaderPresenter
        val webTrafficHeaderView = webTrafficHeaderPresenter.view
        webTrafficHeaderView.hideCountDown()
        webTrafficHeaderView.hideFinishButton()
        webTrafficHeaderView.hideProgressSpinner()
        val header = webTrafficHeaderPresenter.header

        val nextButtonText = header.nextButtonText
        // Both color strings go through DisplayUtils.parseColor before they reach the view, while
        // the minimum height and width are passed unchanged.
        val nextButtonColor = DisplayUtils.parseColor(header.nextButtonColor)
        val chevronColor = DisplayUtils.parseColor(header.chevronColor)
        val nextButtonMinHeight = header.nextButtonMinHeight
        val nextButtonMinWidth = header.nextButtonMinWidth
        webTrafficHeaderView.showNextButton(nextButtonText, nextButtonColor, chevronColor, nextButtonMinHeight, nextButtonMinWidth)
    }
}
