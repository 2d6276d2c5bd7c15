/*
 * Immutable set of WebView options: Boolean switches for scrolling, bounce, zoom, gestures, link
 * preview, JavaScript, DOM storage, viewport, multiple windows and playback, plus a background
 * colour string and an optional user agent.
 */
package com.draratix.android.sdk.webview

data class WebViewConfiguration(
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
    val customUserAgent: String?,
    val playbackRequiresUserAction: Boolean
)
