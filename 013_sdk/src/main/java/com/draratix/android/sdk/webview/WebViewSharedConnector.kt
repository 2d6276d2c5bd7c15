/*
 * Adapts web view callbacks to a PresentationController: each listener method packs its arguments
 * into a string-keyed map and publishes it under a fixed event name. Query methods turn the
 * publisher's return value into a Boolean, while JavaScript evaluation and native objects are
 * forwarded directly.
 */
package com.draratix.android.sdk.webview

import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import com.draratix.android.sdk.presentation.PresentationController
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Holds no state of its own; every call goes straight to the PresentationController given at
 * construction.
 */
class WebViewSharedConnector(private val eventPublisher: PresentationController) : WebViewEventListener {
    override fun onScrollChanged(width: Float, height: Float) {
        val message = mapOf("height" to height, "width" to width)
        eventPublisher.publishEvent("webViewSizeChange", message)
    }

    override fun handlePermissionRequest(request: PermissionRequest, permissionId: Int) {
        val message = mapOf("permissions" to request.resources, "permissionId" to permissionId)
        eventPublisher.publishEvent("permissionRequest", message)
    }

    override fun onPageReady() {
        // Publishes null rather than a map, so onLoadData receivers get no payload.
        eventPublisher.publishEvent("onLoadData", null)
    }

    override fun onPageStarted(url: String) {
        val urlMap = mapOf("url" to url)
        eventPublisher.publishEvent("onPageStarted", urlMap)
    }

    override fun onPageFinished(url: String) {
        val urlMap = mapOf("url" to url)
        eventPublisher.publishEvent("onPageFinished", urlMap)
    }

    override fun handleCustomScheme(description: String, errorCode: String, url: String) {
        val eventData = mapOf("errorMessage" to description, "errorCode" to errorCode, "url" to url)
        eventPublisher.publishEvent("onReceivedError", eventData)
    }

    /**
     * Returns null after publishing, so this listener never supplies a substitute response; scheme
     * may be null in the map.
     */
    override fun interceptRequest(url: String, scheme: String?, isMainRequest: Boolean): WebResourceResponse? {
        val eventData = mapOf("url" to url, "isMainFrame" to isMainRequest, "scheme" to scheme)
        eventPublisher.publishEvent("shouldInterceptRequest", eventData)
        return null
    }

    override fun isWebViewReady(): Boolean {
        // toString() turns a null result into "null", and String.toBoolean() is true only for
        // "true" in any case, so null or any other value yields false.
        return eventPublisher.publishEvent("onWebViewCrash", null).toString().toBoolean()
    }

    override fun isPageLoading(): Boolean {
        // A null or non-Boolean result falls back to false through the safe cast.
        return eventPublisher.publishEvent("shouldTakeFocus", null) as? Boolean ?: false
    }

    override fun hasPendingJsExecution(): Boolean {
        return eventPublisher.publishEvent("shouldLoadAboutBlank", null) as? Boolean ?: false
    }

    override fun evaluate(methodName: String, body: String?) {
        // Logs at debug level before publishing; a null body is published as is.
        DraraTixLog.d("WebViewSharedConnector", "onJSMessage($methodName, $body)")
        val message = mapOf("name" to methodName, "body" to body)
        eventPublisher.publishEvent("onJSMessage", message)
    }

    override fun getPublisherId(): String? {
        return eventPublisher.presentationId
    }

    override fun evaluateJavascript(value: String) {
        eventPublisher.evaluateJavascript(value)
    }

    override fun publishNativeObject(nativeObject: Any) {
        // Precondition: nativeObject must be a NativeObject, or the cast throws
        // ClassCastException.
        eventPublisher.publishNativeObject(nativeObject as NativeObject)
    }

    override fun handleJsDialog(showCancel: Boolean, url: String, message: String, jsResult: JsResult): Boolean {
        val messageMap = mapOf("url" to url, "message" to message, "showCancel" to showCancel)
        // Unlike the safe casts above, this hard cast throws if the publisher returns null or a
        // non-Boolean value.
        return eventPublisher.publishEvent("javaScriptAlertAttempt", messageMap) as Boolean
    }

    override fun onShowFileChooser(fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        val messageMap = mapOf("acceptTypes" to fileChooserParams.acceptTypes)
        // The same hard cast applies here, so the publisher must answer openFileChooser with a
        // Boolean.
        return eventPublisher.publishEvent("openFileChooser", messageMap) as Boolean
    }

    override fun applyAdConfiguration(canNavigateBack: Boolean, canNavigateForward: Boolean, currentIndex: Int, currentUrl: String?, currentHost: String?, currentTitle: String?, history: ArrayList<String>) {
        // history is copied into an Array<String>, so the map does not hold the caller's
        // ArrayList.
        val message = mapOf("canNavigateBack" to canNavigateBack,
            "canNavigateForward" to canNavigateForward,
            "currentIndex" to currentIndex, "currentUrl" to currentUrl,
            "currentHost" to currentHost, "currentTitle" to currentTitle, "history" to history.toTypedArray())
        eventPublisher.publishEvent("onHistoryChanged", message)
    }
}
