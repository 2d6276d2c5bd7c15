package com.draratix.android.sdk.webview

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import com.draratix.android.sdk.jsinterface.AdJsInterface
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.OfferJSInterface
import com.draratix.android.sdk.utility.UrlFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The native object of a web view's view model: the script's commands ([WebViewController]) run
 * on [browserWebView] through the split actions, in [scope]; the web view's events reach the
 * script through [bridge], from the clients this object sets on the web view
 * ([WebViewClientAdapter], [WebChromeClientAdapter]); [navigationHandler] asks the script where
 * the page may go. On creation it is handed to the view model as its web view presenter.
 */
internal class NativeObject(
    var browserWebView: DraraTixWebView?,
    val bridge: WebViewEventListener,
    val navigationHandler: UrlFilter,
    scope: CoroutineScope
) : WebViewController, CoroutineScope by scope {

    /** Permission requests the script has not answered yet, by the id sent with them. */
    val pendingPermissionRequests: MutableMap<Int, PermissionRequest> = LinkedHashMap()
    var nextRequestId = 0

    /** The page's open file chooser request; answered once, then cleared. */
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    init {
        browserWebView?.webView?.let { setClients(it) }
        bridge.publishNativeObject(this)
    }

    private fun setClients(webView: WebView) {
        webView.webViewClient = WebViewClientAdapter(this)
        webView.webChromeClient = WebChromeClientAdapter(this)
    }

    override fun setUrl(url: String) {
        launch { LoadUrlAction(this@NativeObject, url).run() }
    }

    override fun setAdHtml(html: String) {
        launch { browserWebView?.webView?.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null) }
    }

    override fun setCatalogFramePost(url: String) = setUrl(url)

    override fun postUrl(url: String, postParams: String) {
        launch { PostUrlAction(this@NativeObject, url, postParams).run() }
    }

    override fun runScript(scriptString: String) {
        launch { browserWebView?.evaluateScript(scriptString) }
    }

    override fun navigateBack() {
        launch { GoBackAction(this@NativeObject).run() }
    }

    override fun navigateForward() {
        launch { GoForwardAction(this@NativeObject).run() }
    }

    fun reload() {
        launch { ReloadAction(this@NativeObject).run() }
    }

    fun stopLoading() {
        launch { StopLoadingAction(this@NativeObject).run() }
    }

    fun clearCache() {
        launch { ClearCacheAction(this@NativeObject).run() }
    }

    fun clearHistory() {
        launch { ClearHistoryAction(this@NativeObject).run() }
    }

    /** Pauses the web views' script timers (a web view's onPause leaves its script running). */
    override fun pauseJSExecution() {
        launch { browserWebView?.webView?.pauseTimers() }
    }

    override fun resumeJSExecution() {
        launch { browserWebView?.webView?.resumeTimers() }
    }

    override fun removeJavascriptInterface() {
        launch { browserWebView?.webView?.removeJavascriptInterface(OfferJSInterface.JS_INTERFACE) }
    }

    /** The page's messages (pageReady, closeAd...) go to the script as [bridge] evaluations. */
    @SuppressLint("JavascriptInterface")
    override fun addJavascriptInterface() {
        launch { browserWebView?.webView?.addJavascriptInterface(AdJsInterface(bridge), OfferJSInterface.JS_INTERFACE) }
    }

    override fun imageCaptured(callbackId: String) {
        launch { FileChooserResultDelivery(callbackId, this@NativeObject).run() }
    }

    /**
     * [result] is `{"permissionId": n, "permissions": [{"permission": ..., "granted": ...}]}`: the
     * request with that id is granted the permissions marked granted, or denied when there are none.
     */
    override fun permissionResponse(result: String) {
        val json = JSONObject(result)
        val request = pendingPermissionRequests.remove(json.getInt("permissionId")) ?: return
        val permissions = json.getJSONArray("permissions")
        val granted = (0 until permissions.length()).map { permissions.getJSONObject(it) }
            .filter { it.getBoolean("granted") }.map { it.getString("permission") }
        try {
            if (granted.isEmpty()) request.deny() else request.grant(granted.toTypedArray())
        } catch (e: Exception) {
            // A request that was already answered throws; the page goes on without it.
            DraraTixLog.e("DraraTixWebViewPresenter", "Exception while adjusting permissions: ${e.localizedMessage}")
        }
    }

    /** Applies the script's new settings for the web view; an update missing a key is not applied. */
    override fun updateWebViewConfiguration(configuration: String) {
        val update = try {
            JSONObject(configuration).run {
                WebViewConfiguration(getBoolean("isWebViewScrollable"), getBoolean("isWebViewScrollBounceEnabled"),
                    getBoolean("allowsPinchGesture"), getBoolean("allowsLinkPreview"), getBoolean("javaScriptEnabled"),
                    getBoolean("domStorageEnabled"), getBoolean("loadWithOverviewMode"), getBoolean("useWideViewPort"),
                    getBoolean("displayZoomControls"), getBoolean("builtInZoomControls"),
                    getBoolean("supportsMultipleWindows"), getString("alpha") + getString("backgroundColor"),
                    optString("customUserAgent").takeIf { it.isNotEmpty() }, getBoolean("playbackRequiresUserAction"))
            }
        } catch (e: Exception) {
            DraraTixLog.e("createWebViewConfigEvent", "Exception parsing config ${e.localizedMessage}")
            return
        }
        launch { browserWebView?.applySettings(update) }
    }

    fun reportError(description: String, errorCode: String, url: String) {
        bridge.handleCustomScheme(description, errorCode, url)
    }

    /**
     * The web view's render process is gone, so it cannot be used again: when the script is ready
     * for it, a new web view with the same settings and clients takes its place; else the view is
     * left empty.
     */
    fun handleRenderProcessGone() {
        val view = browserWebView ?: return
        if (!bridge.isWebViewReady()) {
            view.removeAllViews()
            return
        }
        view.webView = WebViewFactory.createWebView(view.context)
        view.configuration?.let { view.applySettings(it) }
        setClients(view.webView)
    }

    fun showFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        // An earlier request still open is answered with nothing, so the page is not left waiting.
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = filePathCallback
        return bridge.onShowFileChooser(fileChooserParams)
    }

    /** The script decides whether the page's alert or confirm goes ahead; the page never waits on it. */
    fun showJsDialog(alert: Boolean, url: String, message: String, result: JsResult) {
        if (bridge.handleJsDialog(alert, url, message, result)) result.confirm() else result.cancel()
    }
}
