/*
 * Resets the web traffic view to a given URL: stops the current load, clears the header to a
 * tinted close button, then recreates the web view and loads the URL.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DisplayUtils

internal class ResetHeaderLambda(private val controller: DraraTixWebTrafficViewController, private val url: String) {
    suspend operator fun invoke() {
        with(controller) {
            webView.webView.stopLoading()
            val presenter = webTrafficHeaderPresenter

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

            with(controller) {
                // Unlike OpenWebPageLambda, this applies no user agent and leaves the spinner
                // hidden after the load starts.
                recreateWebView()
                webView.loadUrl(url, null)
            }
        }
    }
}
