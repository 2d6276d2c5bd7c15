package com.draratix.android.sdk.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.presentation.ViewModelBridge
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ViewModelUrlFilter
import java.lang.ref.WeakReference

/**
 * The web view an ad is shown in: a frame holding the platform [WebView] (also reached as
 * [innerWebView] and [wrappedWebView]), tied to the script's view model named by
 * [viewModelIdentifier] and set up from that view model's [WebViewConfiguration].
 */
internal class DraraTixWebView @JvmOverloads constructor(
    context: Context,
    createWebView: WebView = WebViewFactory.createWebView(context)
) : FrameLayout(context), WebViewToken {

    var webView: WebView = createWebView
        set(value) {
            removeView(field)
            field = value
            addWebView()
        }

    val innerWebView: WebView
        get() = webView

    val wrappedWebView: WebView
        get() = webView

    /** The script view model this web view presents; null until [initialize]. */
    var viewModelIdentifier: String? = null
        private set

    /** The configuration last applied; the script may send a new one while the ad shows. */
    var configuration: WebViewConfiguration? = null
        private set

    /** The activity showing this web view, held weakly so a closed screen can be collected. */
    val containingActivity: Activity?
        get() = activityReference?.get()
    private var activityReference: WeakReference<Activity>? = null

    init {
        addWebView()
    }

    private fun addWebView() {
        webView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(webView)
    }

    fun setContainingActivity(activity: Activity) {
        activityReference = WeakReference(activity)
    }

    /**
     * Ties this web view to the script's view model [viewModelIdentifier] and applies its
     * [configuration], when it has one.
     */
    fun initialize(viewModelIdentifier: String, configuration: WebViewConfiguration?) {
        DraraTixLog.d("DraraTixWebView", "initialize $viewModelIdentifier")
        this.viewModelIdentifier = viewModelIdentifier
        configuration?.let { applySettings(it) }
    }

    /**
     * Ties this web view to the script's view model [viewModelIdentifier], as [initialize] does,
     * and hands that view model this web view's [NativeObject] as its web view presenter, through
     * which the script loads the ad and navigates the page.
     */
    fun attach(viewModelIdentifier: String, configuration: WebViewConfiguration?) {
        initialize(viewModelIdentifier, configuration)
        DraraTixGlobals.controller?.applicationModule?.let { module ->
            val viewModel = ViewModelBridge(module.jsEngine, viewModelIdentifier, null)
            NativeObject(this, WebViewSharedConnector(viewModel), ViewModelUrlFilter(viewModel, module.scope), module.scope)
        }
    }

    /** Resumes the platform web view. */
    fun startLoading() {
        webView.onResume()
    }

    /** Applies the script's settings for this view model to the platform web view. */
    @SuppressLint("SetJavaScriptEnabled")
    fun applySettings(configuration: WebViewConfiguration) {
        this.configuration = configuration
        webView.settings.apply {
            javaScriptEnabled = configuration.javascriptEnabled
            domStorageEnabled = configuration.domStorageEnabled
            loadWithOverviewMode = configuration.loadWithOverviewMode
            useWideViewPort = configuration.useWideViewPort
            displayZoomControls = configuration.displayZoomControls
            builtInZoomControls = configuration.builtInZoomControls
            setSupportZoom(configuration.allowPinchGesture)
            setSupportMultipleWindows(configuration.supportMultiWindow)
            mediaPlaybackRequiresUserGesture = configuration.playbackRequiresUserAction
            configuration.customUserAgent?.let { userAgentString = it }
        }
        webView.isVerticalScrollBarEnabled = configuration.scrollable
        webView.isHorizontalScrollBarEnabled = configuration.scrollable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            webView.overScrollMode = if (configuration.bounceEnable) OVER_SCROLL_ALWAYS else OVER_SCROLL_NEVER
        }
        if (configuration.backgroundColor.isNotEmpty()) {
            webView.setBackgroundColor(
                try {
                    DisplayUtils.parseHexColor(configuration.backgroundColor)
                } catch (e: NumberFormatException) {
                    Color.TRANSPARENT
                }
            )
        }
    }

    fun clearCache() = webView.clearCache(true)

    fun clearHistory() = webView.clearHistory()

    fun reload() = webView.reload()

    fun stopLoading() = webView.stopLoading()

    fun loadUrl(url: String, headers: Map<String, String>? = null) {
        if (headers == null) webView.loadUrl(url) else webView.loadUrl(url, headers)
    }

    /** Runs [script] in the page. */
    fun evaluateScript(script: String) {
        webView.evaluateJavascript(script, null)
    }

    fun evaluateJavascript(script: String) {
        evaluateScript(script)
    }

    /** Empties the page and its history, keeping the web view for another page. */
    fun clearContent() {
        webView.loadUrl("about:blank")
        webView.clearHistory()
    }

    /** Detaches the web view from its screen and view model; it can be initialized again. */
    fun cleanup() {
        (parent as? ViewGroup)?.removeView(this)
        activityReference = null
        viewModelIdentifier = null
    }

    /** Releases the platform web view; this view is not used again. */
    fun destroy() {
        cleanup()
        removeView(webView)
        webView.destroy()
    }
}
