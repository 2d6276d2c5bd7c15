/*
 * Implements WebViewEvents by forwarding most callbacks to the ViewModelBridge as a named event
 * through publishEvent, with the arguments packed in a map, or with null when there are none.
 * Where a callback must return something, the value that publishEvent returns becomes the result;
 * the other callbacks ignore it. The user agent is kept as the bridge's viewModelName, and
 * registerJsBridge hands the bridge object to setWebViewPresenter2. The presentation reference is
 * the only state the class keeps.
 */
package com.draratix.android.sdk.webview

import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebResourceResponse

import com.draratix.android.sdk.presentation.ViewModelBridge
import com.draratix.android.sdk.utility.DraraTixLog

class WebViewSharedConnector(val presentation: ViewModelBridge) : WebViewEvents {
    override fun onScaleChanged(width: Float, height: Float) {
        presentation.publishEvent(
            "webViewSizeChange",
            mapOf("height" to height, "width" to width)
        )
    }

    override fun onPermissionRequested(
        request: PermissionRequest,
        permissionId: Int
    ) {
        // The resource list and permissionId are passed through unchanged.
        presentation.publishEvent(
            "permissionRequest",
            mapOf(
                "permissions" to request.resources,
                "permissionId" to permissionId
            )
        )
    }

    override fun onLoadData() {
        presentation.publishEvent("onLoadData", null)
    }

    override fun openUrl(url: String) {
        presentation.publishEvent("onPageStarted", mapOf("url" to url))
    }

    override fun onError(url: String) {
        // Publishes under onPageFinished with the url alone; no error details are sent.
        presentation.publishEvent("onPageFinished", mapOf("url" to url))
    }

    override fun onContentReady(errorMessage: String, errorCode: String, url: String) {
        // All three strings are published as given under onReceivedError.
        presentation.publishEvent(
            "onReceivedError",
            mapOf(
                "errorMessage" to errorMessage,
                "errorCode" to errorCode,
                "url" to url
            )
        )
    }

    override fun interceptRequest(
        url: String,
        scheme: String,
        isMainFrame: Boolean
    ): WebResourceResponse? {
        presentation.publishEvent(
            "shouldInterceptRequest",
            mapOf(
                "url" to url,
                "isMainFrame" to isMainFrame,
                "scheme" to scheme
            )
        )
        // Always null after publishing, so this connector never supplies a response itself.
        return null
    }

    override fun isReady(): Boolean {
        // The reply is turned into text and parsed, so only text equal to "true", in any letter
        // case, gives true; a null reply becomes "null" and gives false.
        return presentation.publishEvent("onWebViewCrash", null).toString().toBoolean()
    }

    override fun isClosed(): Boolean {
        // Strict comparison: a null or non-Boolean reply yields false.
        return presentation.publishEvent("shouldTakeFocus", null) == true
    }

    override fun isOnTop(): Boolean {
        return presentation.publishEvent("shouldLoadAboutBlank", null) == true
    }

    override fun onMessage(name: String, body: String) {
        DraraTixLog.d("WebViewSharedConnector", "onJSMessage($name, $body")
        presentation.publishEvent("onJSMessage", mapOf("name" to name, "body" to body))
    }

    override fun getCustomUserAgent(): String {
        // viewModelName holds the user agent, read here and written by setCustomUserAgent.
        return presentation.viewModelName
    }

    override fun setCustomUserAgent(customUserAgent: String) {
        presentation.viewModelName = customUserAgent
    }

    override fun registerJsBridge(bridge: Any) {
        presentation.setWebViewPresenter2(bridge)
    }

    override fun onJsDialog(
        showCancel: Boolean,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        // The bridge's reply is cast to Boolean and returned; the JsResult itself is not passed to
        // the bridge.
        return presentation.publishEvent(
            "javaScriptAlertAttempt",
            mapOf("url" to url, "message" to message, "showCancel" to showCancel)
        ) as Boolean
    }

    override fun onFileChooser(params: FileChooserParams): Boolean {
        // Only the accept types are published; the other chooser parameters are not sent.
        return presentation.publishEvent(
            "openFileChooser",
            mapOf("acceptTypes" to params.acceptTypes)
        ) as Boolean
    }

    override fun onAdEvent(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentIndex: Int,
        currentUrl: String,
        currentHost: String,
        currentTitle: String,
        history: ArrayList<String>
    ) {
        // The history list is converted to an array before publishing; all other values go in as
        // given.
        presentation.publishEvent(
            "onHistoryChanged",
            mapOf(
                "canNavigateBack" to canNavigateBack,
                "canNavigateForward" to canNavigateForward,
                "currentIndex" to currentIndex,
                "currentUrl" to currentUrl,
                "currentHost" to currentHost,
                "currentTitle" to currentTitle,
                "history" to history.toTypedArray()
            )
        )
    }
}
