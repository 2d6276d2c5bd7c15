/*
 * Shows one page of the web traffic flow. It marks the page as selected in the header's page
 * indicator, recreates the web view, applies an optional user agent and loads the URL. The header
 * is then left with a progress spinner, and the footer may be hidden.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog

internal class OpenWebPageLambda
    (
        private val pageNumber: Int,
        private val controller: DraraTixWebTrafficViewController,
        private val userAgent: String?,
        private val url: String
) {
    suspend operator fun invoke() {
        DraraTixLog.d("DraraTixWebTrafficViewController", "Open Web Page: $pageNumber")
        val presenter = controller.webTrafficHeaderPresenter

        with(presenter) {
            webTrafficHeaderView.apply {
                setPageCountState(pageNumber, DisplayUtils.parseHexColor(headerUIModel.pageIndicatorSelectedColor))
            }
        }

        with(controller) {
            recreateWebView()
        }

        with(controller.webView) {
            // A null userAgent leaves the web view's current user agent string unchanged.
            userAgent?.let { webView.settings.userAgentString = it }
            loadUrl(url, null)
        }

        with(controller.webTrafficHeaderPresenter) {
            webTrafficHeaderView.apply {
                hideCountDown()
                hideFinishButton()
                hideNextButton()
                // Uses the model's spinner color when present, otherwise the spinner's default.
                headerUIModel.spinnerColor?.also {
                    showProgressSpinner(DisplayUtils.parseHexColor(it))
                } ?: showProgressSpinner()
            }
        }
        // The footer is hidden only for ads that show one at all (a title or an icon).
        if (!controller.ad.footer.titleHidden || controller.ad.footer.icon != null) {
            controller.footerPresenter.setVisible(false)
        }
    }
}
