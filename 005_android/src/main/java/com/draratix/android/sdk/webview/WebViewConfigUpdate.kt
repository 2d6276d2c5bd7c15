/*
 * Holds one parsed configuration update for the embedded WebView: display, zoom, script and
 * storage flags, a colour string, the user agent string, and the request headers to strip or add.
 */
package com.draratix.android.sdk.webview

data class WebViewConfigUpdate(
    val scrollable: Boolean,
    val bounceEnable: Boolean,
    val allowPinchGesture: Boolean,
    val linkPreview: Boolean,
    val javascriptEnabled: Boolean,
    val domStorageEnabled: Boolean,
    val loadWithOverviewMode: Boolean,
    val useWideViewPort: Boolean,
    val displayZoomControls: Boolean,
    val builtInZoomControls: Boolean,
    val supportMultiWindow: Boolean,
    val backgroundColor: String,
    val customUserAgent: String,
    val playbackRequiresUserAction: Boolean,
    val headersToRemove: List<String>,
    val headersToAdd: Map<String, String>
)
