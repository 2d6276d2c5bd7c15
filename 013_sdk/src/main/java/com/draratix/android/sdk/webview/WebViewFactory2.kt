package com.draratix.android.sdk.webview

import android.content.Context
import com.draratix.android.sdk.preload.PreloadCallbacks

/**
 * Holds the application context and the preload callbacks given at construction.
 */
class WebViewFactory2(val appContext: Context, val preloadController: PreloadCallbacks)
