/*
 * Logs how long each WebView page load takes, and calls the supplied callback whenever a page
 * finishes.
 */
package com.draratix.android.sdk.core

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import com.draratix.android.sdk.utility.DraraTixLog

internal class LoadWebViewClient(private val onPageLoaded: () -> Unit) : WebViewClient() {
    /**
     * Set in onPageStarted. If a finish arrives without a start, the logged duration counts from
     * zero.
     */
    var startTime: Long = 0

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        DraraTixLog.d("onPageFinished for url - $url")
        DraraTixLog.d("Time to finish = ${System.currentTimeMillis() - startTime}")
        onPageLoaded()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        DraraTixLog.d("onPageStarted")
        startTime = System.currentTimeMillis()
    }
}
