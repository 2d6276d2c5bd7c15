/*
 * Routes WebView client events from the page. Each navigation is checked with the navigation
 * handler. Page start and finish events and every resource request go to the bridge, and load
 * errors and renderer crashes go to the client. After each page start or finish, the adapter takes
 * a snapshot of the back/forward list, the current host and the title. It pushes this snapshot to
 * the bridge so that the other side can follow navigation state.
 */
package com.draratix.android.sdk.webview

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.NavigationAllowed
import com.draratix.android.sdk.utility.NavigationRedirected

import java.net.MalformedURLException
import java.net.URL

internal class WebViewClientAdapter(val client: NativeObject): WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        val isForMainFrame = request.isForMainFrame
        // Returning false lets the WebView load the URL itself. A redirect loads the new URL and
        // cancels the original. Any other state blocks the navigation.
        return when (val navigationState = client.navigationHandler.onNavigationAttempt(isForMainFrame, url)) {
            is NavigationAllowed -> false
            is NavigationRedirected -> {
                client.browserWebView?.loadUrl(navigationState.redirectUrl)
                true
            }
            else -> true
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        client.bridge.onPageStarted(url)
        reportNavigationState(view)
    }

    override fun onPageFinished(view: WebView, url: String) {
        client.bridge.onPageFinished(url)
        reportNavigationState(view)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val uriString = request.url.toString()
        val scheme = request.url.scheme
        val isForMainFrame = request.isForMainFrame
        // If the bridge returns null, the WebView fetches the resource normally. Otherwise the
        // bridge's response is used.
        return client.bridge
                .interceptRequest(uriString, scheme, isForMainFrame)
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        client.reportError(description, errorCode.toString(), failingUrl)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // This overload reports the page's current URL, not the URL of the request that failed.
        client.reportError(error.description.toString(), error.errorCode.toString(), view.url.toString())
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        DraraTixLog.d("DraraTixWebViewClientAdapter", "onRenderProcessGone for ${view?.hashCode()}")
        client.handleRenderProcessGone()
        // Returning true tells the platform the crash was handled, so the app process keeps
        // running.
        return true
    }

    fun reportNavigationState(view: WebView) {
        val backForwardList = view.copyBackForwardList()
        val history = backForwardList.let { list ->
            val result = arrayListOf<String>()
            // The entries are collected in list order, from the oldest entry at index 0 to the
            // newest.
            for (idx in 0 until list.size) {
                result.add(list.getItemAtIndex(idx).url)
            }
            result
        }
        // If the page URL parses, only its host is reported. A malformed URL is passed through as
        // it is.
        val currentDomain: String? = try {
            URL(view.url).host
        } catch (e: MalformedURLException) {
            view.url
        }
        client.bridge.applyAdConfiguration(
                view.canGoBack(),
                view.canGoForward(),
                backForwardList.currentIndex,
                backForwardList.currentItem?.url,
                currentDomain,
                view.title,
                history
        )
    }
}
