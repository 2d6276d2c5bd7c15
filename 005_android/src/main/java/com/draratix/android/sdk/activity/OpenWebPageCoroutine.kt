/*
 * Moves the web-traffic screen to a page: it updates the header's page count, rebuilds the web
 * view, loads the URL with an optional user agent, then sets the header to a loading state.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Called to open the webTrafficWebView at the given page index to conform with the server WebTraffic configuration.
 */
@Suppress("ComplexMethod")
internal suspend fun DraraTixWebTrafficViewController.openWebPageCoroutine(
    pageIndex: Int,
    webTrafficUserAgent: String?,
    webTrafficUrl: String
) {
    DraraTixLog.d(DraraTixWebTrafficViewController::class.java.simpleName, "Open Web Page: $pageIndex")
    webTrafficHeaderPresenter.apply {
        view.setPageCountState(
            pageIndex,
            DisplayUtils.parseColor(settings.pageCountColor)
        )
    }
    recreateWebView()

    if (webTrafficUserAgent != null) {
        webView.setUserAgent(webTrafficUserAgent)
    }
    webView.loadUrl(webTrafficUrl)

    // A null presenter makes this expression null, not true, so focus is requested only when the
    // bridge reports it is closed.
    if (webView.presenter?.jsBridge.isClosed() == true) {
        webView.requestFocus()
    }

    webTrafficHeaderPresenter.apply {
        view.apply {
            hideCountDown()
            hideFinishButton()
            hideNextButton()
            // Without a configured progress colour, the spinner is shown through the no-argument
            // overload.
            settings.progressColor?.let { progressColor ->
                view.showProgressSpinner(
                    DisplayUtils.parseColor(progressColor)
                )
            } ?: view.showProgressSpinner()
        }
        if (offerData.config.hideFooter) {
            footerPresenter.view.setVisible(false)
        }
    }
}
