/*
 * Resets the web-traffic screen before its first page: it stops loading, clears the header so that
 * only the close button shows, then rebuilds the web view and loads the initial URL.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DisplayUtils

/**
 * Called to trigger setups to the webTrafficWebView, WebTrafficHeaderPresenter
 */
internal suspend fun DraraTixWebTrafficViewController.webTrafficSetupCoroutine(initialUrl: String) {
    webView.webView.stopLoading()
    webTrafficHeaderPresenter.apply {
        view.apply {
            hideCountDown()
            hideFinishButton()
            hideNextButton()
            setTitleText("")
            hidePageCount()
            hideProgressSpinner()
            showCloseButton(
                DisplayUtils.parseColor(settings.closeButtonColor)
            )
        }
    }
    // The URL is loaded after the rebuild, so it goes to the new view.
    recreateWebView()
    webView.loadUrl(initialUrl)
}
