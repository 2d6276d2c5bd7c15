/*
 * Sits between a DraraTixWebView and the presentation it serves. WebView callbacks such as page,
 * dialog, message, permission and file chooser events are forwarded to a WebViewSharedConnector.
 * Action calls such as loading a URL, running a script or navigating are launched as coroutines in
 * the supplied scope and then applied to the held view. Construction registers the presenter with
 * the presentation, then pulls the current configuration string and applies it. URL filtering, MVP
 * plumbing and the coroutine scope come from delegated implementations. Two pieces of mutable
 * state tie a request to its later reply: the pending file chooser callback and the map of pending
 * permission requests keyed by id.
 */
package com.draratix.android.sdk.webview

import android.net.Uri
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import com.draratix.android.sdk.core.js.JsScriptEngine
import com.draratix.android.sdk.mvp.MvpPresenter
import com.draratix.android.sdk.mvp.MvpPresenter2
import com.draratix.android.sdk.presentation.ViewModelBridge
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.NavigationRedirected
import com.draratix.android.sdk.utility.UrlFilter
import com.draratix.android.sdk.utility.ViewModelUrlFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Presenter for the WebView.
 *
 * @param webView the webview to display
 * @param presentation reference to the presentation
 * @param scope coroutine scope to dispatch tasks to
 */
internal class WebViewPresenter(
    private var webView: DraraTixWebView?,
    callType: String,
    jsEngine: JsScriptEngine,
    private val scope: CoroutineScope,
    presentation: ViewModelBridge
) : WebViewPresenterContract,
    UrlFilter by ViewModelUrlFilter(presentation, scope),
    MvpPresenter2 by MvpPresenter(presentation, scope),
    CoroutineScope by scope,
    WebViewActions, WebViewEvents {

    /**
     * The connector and jsBridge are the same object. Both are declared above init, so they are
     * initialised before init reads connector.presentation.
     */
    private val connector: WebViewSharedConnector = WebViewSharedConnector(presentation)
    private val jsBridge: WebViewEvents = connector

    // Pending permission requests, keyed by their permission id.
    private val pendingPermissionRequests: MutableMap<Int, PermissionRequest> = LinkedHashMap()

    private var requestCounter: Int = 0
    /**
     * Holds the WebView's chooser callback from showFileChooser until imageCaptured. It is cleared
     * once a value is delivered, so each stored callback is completed at most once through these
     * paths.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    init {
        presentation.setWebViewPresenter2(this)

        // The configuration is fetched synchronously and cast to String. It then goes through the
        // same parser as later updates, so a malformed string only logs and leaves the view's
        // settings as they were.
        val config = connector.presentation.evaluateProperty("getWebViewConfigurationString", null)
        updateWebViewConfiguration(config as String)
    }

    override fun isReady(): Boolean {
        return jsBridge.isReady()
    }

    /**
     * Handles a crashed render process. The old child views are always removed, but a fresh
     * WebView is built and attached only when the bridge was ready. The returned flag tells the
     * caller whether a replacement happened.
     */
    fun recreateWebView(): Boolean {
        DraraTixLog.e("DraraTixWebViewPresenter", "onRenderProcessGone - The webview has reported a crash")

        val wasReady = jsBridge.isReady()

        // With no view held, nothing is removed and the result is just the bridge's readiness.
        webView?.let { wv ->
            DraraTixLog.d("DraraTixWebView", "Removing webview {${wv.webView.hashCode()}")
            wv.removeAllViews()
            if (wasReady){
                val context = wv.context
                wv.webView = WebViewFactory.createWebView(context)
                // Settings are applied before the clients are installed and before the view is
                // attached, so the new instance starts with the current configuration.
                wv.applySettings()
                // Clients are wired only if the DraraTixWebView still has a presenter. The adapter
                // receives the current headerRules, so header changes carry over to the new
                // instance.
                wv.presenter?.let { presenter ->
                    wv.webView.webViewClient = WebViewClientAdapter(presenter, wv.headerRules)
                    wv.webView.webChromeClient = DraraTixChromeClient(presenter)
                    wv.webView.setDownloadListener(presenter)
                }
                wv.webView.layoutParams =
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                wv.addView(wv.webView)
            }
        }

        return wasReady
    }

    /**
     * The bridge decides whether the dialog is shown. On true, the view displays it with the
     * pending result. Otherwise the result is resolved at once: cancelled for ad alerts and
     * confirmed for anything else. Returning true in every case marks the dialog as handled here.
     */
    override fun onJsDialog(shouldShowAdAlert: Boolean, url: String, message: String, result: JsResult): Boolean {
        if (jsBridge.onJsDialog(shouldShowAdAlert, url, message, result)) {
            webView?.handleJsDialog(shouldShowAdAlert, message, result)
        } else {
            if (shouldShowAdAlert) {
                result.cancel()
            } else {
                result.confirm()
            }
        }
        return true
    }

    /**
     * Keeps the callback until imageCaptured supplies a Uri. Whether a chooser is actually offered
     * is the bridge's answer to onFileChooser.
     */
    fun showFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        DraraTixLog.d("DraraTixWebViewPresenter", "onShowFileChooser")

        // make sure there is no pending call to callback before setting a new one
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = filePathCallback
        return jsBridge.onFileChooser(fileChooserParams)
    }

    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ) {
        DraraTixLog.d("DraraTixWebViewPresenter", "onDownloadStart $url with type $mimetype")
        // onRedirectAttempt comes from the delegated ViewModelUrlFilter. For example, a link with
        // mimetype application/pdf starts a download only if the filter answers
        // NavigationRedirected, and then the redirect URL is fetched instead of the original one.
        val response = onRedirectAttempt(url, mimetype)

        // Only redirected downloads are started, using the redirect url.
        if (response is NavigationRedirected) {
            val urlToUse = response.redirectUrl

            // Without a held view nothing is downloaded, although the filter has already been
            // consulted.
            webView?.startDownload(urlToUse)
        }
    }

    // region Events
    override fun onError(errorServiceToJSMessage: String) {
        // Each event in this region forwards its arguments unchanged to the connector. No
        // filtering or coroutine dispatch is added, so each call runs on the caller's thread.
        jsBridge.onError(errorServiceToJSMessage)
    }

    override fun onPageStarted(url: String?) {
        jsBridge.onPageStarted(url)
    }

    override fun onPageFinished(url: String?) {
        jsBridge.onPageFinished(url)
    }

    override fun onContentReady(impressionId: String, sessionId: String, placementName: String) {
        jsBridge.onContentReady(impressionId, sessionId, placementName)
    }

    override fun interceptRequest(
        url: String?,
        headers: String?,
        hasGesture: Boolean
    ): WebResourceResponse? {
        return jsBridge.interceptRequest(url, headers, hasGesture)
    }

    override fun onPermissionRequested(request: PermissionRequest?, permissions: Int) {
        jsBridge.onPermissionRequested(request, permissions)
    }

    /**
     * Uses the same delegation as showFileChooser but stores no callback.
     */
    override fun onFileChooser(fileChooserParams: FileChooserParams): Boolean {
        return jsBridge.onFileChooser(fileChooserParams)
    }

    override fun onMessage(channel: String?, message: String?) {
        jsBridge.onMessage(channel, message)
    }

    override fun onScaleChanged(old: Float, new: Float) {
        jsBridge.onScaleChanged(old, new)
    }

    override fun onHistoryChanged() {
        jsBridge.onHistoryChanged()
    }

    override fun isClosed(): Boolean {
        return jsBridge.isClosed()
    }

    override fun isOnTop(): Boolean {
        return jsBridge.isOnTop()
    }

    override fun attachTo(parent: Any) {
        jsBridge.attachTo(parent)
    }

    override fun onAdEvent(isError: Boolean, isPageReady: Boolean, streamingError: Int, creativeId: String?, clickTrackingUrl: String?, mediaUrl: String?, errorTrackingUrls: ArrayList<String?>?) {
        jsBridge.onAdEvent(isError, isPageReady, streamingError, creativeId, clickTrackingUrl, mediaUrl, errorTrackingUrls)
    }
    //endregion

    //region Actions
    override fun postUrl(url: String, postData: String) {
        // Actions in this region are launched in the presenter's scope and return immediately. The
        // view is read when the coroutine runs, and a null view makes the call a no-op.
        launch { webView?.postUrl(url, postData) }
    }

    override fun runScript(script: String) {
        launch { webView?.runScript(script) }
    }

    override fun navigateBack() {
        launch { webView?.navigateBack() }
    }

    override fun navigateForward() {
        launch { webView?.navigateForward() }
    }

    override fun pauseJSExecution() {
        launch { webView?.pauseJSExecution() }
    }

    override fun resumeJSExecution() {
        launch { webView?.resumeJSExecution() }
    }

    override fun removeJavascriptInterface() {
        launch { webView?.removeJavascriptInterface() }
    }

    override fun addJavascriptInterface() {
        launch { webView?.addJavascriptInterface() }
    }

    override fun imageCaptured(mediaUrl: String) {
        launch {
            // Delivers a single Uri parsed from mediaUrl to the waiting chooser, then clears it.
            // With no pending callback the capture is dropped.
            fileChooserCallback?.onReceiveValue(arrayOf(Uri.parse(mediaUrl)))
            fileChooserCallback = null
        }
    }

    /**
     * Expects a message such as
     * {"permissionId":3,"permissions":[{"permission":"android.webkit.resource.VIDEO_CAPTURE","granted":true},{"permission":"android.webkit.resource.AUDIO_CAPTURE","granted":false}]}.
     * That message grants only video capture to request 3.
     */
    override fun permissionResponse(jsonString: String) {
        // Parsing happens before the try, so a missing key throws to the caller before the pending
        // request is removed.
        val json = JSONObject(jsonString)
        val permissionId = json.getInt("permissionId")
        val jsonRequestedPermissions = json.getJSONArray("permissions")
        val requestedPermissions = HashMap<String, Boolean>()

        for (i in 0 until jsonRequestedPermissions.length()) {
            val jsonRequestedPermission = jsonRequestedPermissions.getJSONObject(i)
            val permission = jsonRequestedPermission.getString("permission")
            val isGranted = jsonRequestedPermission.getBoolean("granted")
            // A permission listed twice keeps its last granted value.
            requestedPermissions[permission] = isGranted
        }

        // Removing rather than reading means each request is answered only once. An unknown id
        // yields null, and the grant or deny below is then skipped.
        val requestPermissionResponses = pendingPermissionRequests.remove(permissionId)

        try {
            // grant only the allowed permissions to the request
            requestedPermissions.filter { it.value }
                .map { it.key }
                .let {
                    // When every entry is false or the list is empty, the request is denied rather
                    // than granted with an empty array.
                    if(it.isNotEmpty()){
                        requestPermissionResponses?.grant(it.toTypedArray())
                    } else {
                        requestPermissionResponses?.deny()
                    }
                }
        } catch (e: Exception) {
            // Failures thrown by grant or deny, including Errors, are logged and swallowed, so
            // they don't reach the caller.
            DraraTixLog.e("DraraTixWebViewPresenter", "Exception while adjusting permissions: ${e.localizedMessage}")
        } catch (e: Error) {
            DraraTixLog.e("DraraTixWebViewPresenter", "Error while adjusting permissions: ${e.localizedMessage}")
        }
    }

    // Parses a webview configuration update and applies it to the webview.
    override fun updateWebViewConfiguration(webViewConfiguration: String) {
        // Every required key is read with a throwing getter. One missing or mistyped value
        // therefore turns the whole update into null, and nothing is applied.
        val configUpdate: WebViewConfigUpdate? = try {
            val jsonObject = JSONObject(webViewConfiguration)
            val scrollable = jsonObject.getBoolean("isWebViewScrollable")
            val bounceEnabled = jsonObject.getBoolean("isWebViewScrollBounceEnabled")
            val allowsPinchGesture = jsonObject.getBoolean("allowsPinchGesture")
            val allowsLinkPreview = jsonObject.getBoolean("allowsLinkPreview")
            val javaScriptEnabled = jsonObject.getBoolean("javaScriptEnabled")
            val domStorageEnabled = jsonObject.getBoolean("domStorageEnabled")
            val loadWithOverviewMode = jsonObject.getBoolean("loadWithOverviewMode")
            val useWideViewPort = jsonObject.getBoolean("useWideViewPort")
            val displayZoomControls = jsonObject.getBoolean("displayZoomControls")
            val builtInZoomControls = jsonObject.getBoolean("builtInZoomControls")
            val supportsMultipleWindows = jsonObject.getBoolean("supportsMultipleWindows")
            val alpha = jsonObject.getString("alpha")
            val backgroundColor = jsonObject.getString("backgroundColor")
            // The stored background colour is the alpha string followed by the colour string. For
            // example, alpha "FF" and backgroundColor "336699" become "FF336699".
            val nonUnicode = "$alpha$backgroundColor"
            val customUserAgent = jsonObject.getString("customUserAgent")
            val playbackRequiresUserAction = jsonObject.getBoolean("playbackRequiresUserAction")
            // Both header collections are optional. An absent key, or a value of the wrong JSON
            // type, gives an empty list or map instead of failing the parse.
            val headersToRemoveArray = jsonObject.optJSONArray("headersToRemove")
            val headersToRemove = if (headersToRemoveArray != null) {
                (0 until headersToRemoveArray.length()).map { i ->
                    headersToRemoveArray.getString(i)
                }
            } else {
                emptyList()
            }
            val headersToAddObject = jsonObject.optJSONObject("headersToAdd")
            val headersToAdd = if (headersToAddObject != null) {
                mutableMapOf<String, String>().apply {
                    headersToAddObject.keys().forEach { key -> put(key, headersToAddObject.getString(key)) }
                }
            } else {
                emptyMap()
            }

            WebViewConfigUpdate(scrollable, bounceEnabled, allowsPinchGesture, allowsLinkPreview,
                javaScriptEnabled, domStorageEnabled, loadWithOverviewMode, useWideViewPort,
                displayZoomControls, builtInZoomControls, supportsMultipleWindows, nonUnicode,
                customUserAgent, playbackRequiresUserAction, headersToRemove, headersToAdd)

        } catch (e: Exception) {
            DraraTixLog.e("createWebViewConfigEvent", "Exception parsing config ${e.localizedMessage}")
            null
        }
        if (configUpdate != null) {
            // The configuration object leaves out the header collections. Those are handled below
            // because they take effect through a new WebViewClientAdapter.
            webView?.configuration = WebViewConfiguration(
                configUpdate.scrollable,
                configUpdate.bounceEnable,
                configUpdate.allowPinchGesture,
                configUpdate.linkPreview,
                configUpdate.javascriptEnabled,
                configUpdate.domStorageEnabled,
                configUpdate.loadWithOverviewMode,
                configUpdate.useWideViewPort,
                configUpdate.displayZoomControls,
                configUpdate.builtInZoomControls,
                configUpdate.supportMultiWindow,
                configUpdate.backgroundColor,
                configUpdate.customUserAgent,
                configUpdate.playbackRequiresUserAction
            )
            // applySettings runs after the assignment, so the view picks up the values just
            // stored.
            webView?.applySettings()
            // Inside apply, webView, headerRules and presenter resolve to members of the
            // DraraTixWebView receiver. The client being replaced is therefore the one on its
            // inner WebView.
            webView?.apply {
                val newConfig = HeaderRules(configUpdate.headersToRemove, configUpdate.headersToAdd)
                // The adapter is rebuilt only when the rules differ by equals. Repeating the same
                // update leaves the existing client in place.
                if (newConfig != headerRules) {
                    headerRules = newConfig
                    presenter?.let { presenter ->
                        webView.webViewClient = WebViewClientAdapter(presenter, headerRules)
                    }
                }
            }
        } else {
            DraraTixLog.d("DraraTixWebViewPresenter", "Error parsing webview configuration update event")
        }
    }

    override fun setUrl(url: String) {
        launch { webView?.loadUrl(url) }
    }

    override fun setAdHtml(html: String) {
        launch { webView?.loadData(html) }
    }

    override fun setCatalogFramePost(catalogFramePostString: String) {
        launch { webView?.setCatalogFramePost(catalogFramePostString) }
    }

    // endregion

    override fun getCurrentUrl(): String {
        // Answered by the connector, not read from the WebView itself.
        return jsBridge.getCurrentUrl()
    }
}
