/*
 * Routes WebView client callbacks to the presenter. Navigation attempts go to its navigation
 * handler. Page, request and history events go to its JS bridge. Load errors go to onContentReady,
 * and a lost render process makes it rebuild the web view. Each callback reaches the presenter by
 * casting the held host to WebViewPresenter. Requests the bridge does not answer fall through to
 * the parent client built with the header rules.
 */
package com.draratix.android.sdk.webview

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.NavigationAllowed
import com.draratix.android.sdk.utility.NavigationBlocked
import com.draratix.android.sdk.utility.NavigationRedirected
import com.draratix.android.sdk.utility.OpenOutsideApplication

import java.net.MalformedURLException
import java.net.URL

internal class WebViewClientAdapter(val presenter: WebViewHost, headerRules: HeaderRules) : XRequestedWithStrippingWebViewClient(headerRules) {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        val navigationDecision = (presenter as WebViewPresenter).navigationHandler.onNavigationAttempt(
            isMainFrame = request.isForMainFrame,
            url = url
        )
        // Returning false lets the WebView load the URL itself, and true cancels it. Blocked and
        // outside-app decisions only cancel here. A redirect cancels the original and loads the
        // replacement URL in the same view.
        return when (navigationDecision) {
            NavigationAllowed -> {
                return false
            }
            NavigationBlocked -> {
                return true
            }
            OpenOutsideApplication -> {
                return true
            }
            is NavigationRedirected -> {
                view.loadUrl(navigationDecision.redirectUrl)
                return true
            }
        }
    }

    /**
     * Sends the bridge the starting URL, then the refreshed history state; onPageFinished repeats
     * the history report.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        (presenter as WebViewPresenter).jsBridge.openUrl(url)
        reportNavigationState(view)
    }

    override fun onPageFinished(view: WebView, url: String) {
        (presenter as WebViewPresenter).jsBridge.onError(url)
        reportNavigationState(view)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val responseFromPresenter = (presenter as WebViewPresenter).jsBridge.interceptRequest(
            url = request.url.toString(),
            scheme = request.url.scheme,
            isMainFrame = request.isForMainFrame
        )
        // A null from the bridge means it supplied no response, so the parent client handles the
        // request.
        return responseFromPresenter ?: super.shouldInterceptRequest(view, request)
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) = (presenter as WebViewPresenter).onContentReady(
        errorText = description,
        errorCode = errorCode.toString(),
        failingUrl = failingUrl
    )

    /**
     * This overload takes the failing URL from the view's current URL rather than from the
     * request; a null there becomes the text "null".
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) = (presenter as WebViewPresenter).onContentReady(
        errorText = error.description.toString(),
        errorCode = error.errorCode.toString(),
        failingUrl = view.url.toString()
    )

    /**
     * Returning true tells the framework the crash was handled, so the app keeps running. The
     * presenter then rebuilds the web view.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        DraraTixLog.d("DraraTixWebViewClientAdapter", "onRenderProcessGone for " + view?.hashCode())
        (presenter as WebViewPresenter).recreateWebView()
        return true
    }

    /**
     * Copies every back-forward entry's URL in index order and derives a host name. It sends these
     * to the bridge together with the back and forward flags, current index, current URL and
     * title.
     */
    fun reportNavigationState(view: WebView) {
        val history = view.copyBackForwardList()
        val webViewBackHistory = mutableListOf<String>()
        for (i in 0 until history.size) {
            webViewBackHistory.add(history.getItemAtIndex(i).url)
        }

        // If the URL can't be parsed, the whole URL stands in as the host name. For example,
        // about:blank has no stream handler, so hostName becomes "about:blank".
        val hostName = try {
            URL(view.url).host
        } catch (exception: MalformedURLException) {
            view.url
        }
        (presenter as WebViewPresenter).jsBridge.onAdEvent(
            canGoBack = view.canGoBack(),
            canGoForward = view.canGoForward(),
            currentIndex = history.currentIndex,
            currentUrl = history.currentItem?.url,
            hostName = hostName,
            pageTitle = view.title,
            webViewBackHistory = webViewBackHistory
        )
    }
}
