/*
 * Builds the SDK's WebView with a fixed view id and cookies turned on. On Lollipop and later, it
 * allows third-party cookies for this view only. Before Lollipop, it uses the global cookie
 * switch.
 */
package com.draratix.android.sdk.webview

import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView

import com.draratix.android.R

/**
 * Provides a [WebView] instantiation.
 */
internal object WebViewFactory {

    fun createWebView(context: Context): WebView =
        WebView(context).apply {
            id = R.id.draratix_webview
            // Mixed content compatibility mode lets secure pages load some insecure resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // enable third party cookies
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            } else {
                @Suppress("DEPRECATION")
                CookieManager.getInstance().setAcceptCookie(true)
            }
        }
}
