package com.draratix.android.sdk.webview

import android.content.Context
import android.content.pm.PackageInfo
import android.webkit.WebView

/**
 * Tells which system WebView package the device runs, or null when none is enabled.
 */
internal class WebViewAvailability {
    fun getCurrentWebViewPackage(context: Context): PackageInfo? = try {
        WebView.getCurrentWebViewPackage()
    } catch (e: Exception) {
        null
    }
}
