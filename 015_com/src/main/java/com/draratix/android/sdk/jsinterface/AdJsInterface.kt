package com.draratix.android.sdk.jsinterface

import android.webkit.JavascriptInterface
import com.draratix.android.sdk.webview.JsMessageHandler

/**
 * JavaScript interface that forwards ad messages to the [JsMessageHandler].
 */
internal class AdJsInterface(private val messageHandler: JsMessageHandler) {

    /**
     * Each method here is callable from page JavaScript and only forwards a fixed message name,
     * plus its argument when one is given, to the handler.
     */
    @JavascriptInterface
    fun pageReady() {
        messageHandler.handleMessage("pageReady")
    }

    @JavascriptInterface
    fun payoutComplete() {
        messageHandler.handleMessage("payoutComplete")
    }

    @JavascriptInterface
    fun adDidComplete() {
        messageHandler.handleMessage("adDidComplete")
    }

    @JavascriptInterface
    fun closeAd() {
        messageHandler.handleMessage("closeAd")
    }

    @JavascriptInterface
    fun setRecoveryPostParameters(params: String) {
        // The string is passed through unparsed; the handler must validate it.
        messageHandler.handleMessage("setRecoveryPostParameters", params)
    }

    /**
     * Lets the ad SDK know if ads should be closable.
     *
     * @param closeable `true` iff ads should be closable.
     */
    @JavascriptInterface
    fun setClosable(closeable: Boolean) {
        // Booleans travel as the strings "true" or "false" because the handler takes string
        // arguments.
        messageHandler.handleMessage("setClosable", closeable.toString())
    }

    @JavascriptInterface
    fun presentDialog(presentDialogJsonString: String) {
        // Raw JSON from the page; parsing happens in the handler.
        messageHandler.handleMessage("presentDialog", presentDialogJsonString)
    }

    @JavascriptInterface
    fun abort(context: String) {
        // The parameter is a page-supplied string, not an Android Context.
        messageHandler.handleMessage("abort", context)
    }

    @JavascriptInterface
    fun setTrampoline(trampoline: String) {
        messageHandler.handleMessage("setTrampoline", trampoline)
    }

    @JavascriptInterface
    fun startWebtraffic(webTrafficJsonString: String) {
        // Raw JSON from the page, forwarded without checks.
        messageHandler.handleMessage("startWebtraffic", webTrafficJsonString)
    }

    @JavascriptInterface
    fun startOMSession(sessionData: String) {
        messageHandler.handleMessage("startOMSession", sessionData)
    }

    @JavascriptInterface
    fun endOMSession() {
        messageHandler.handleMessage("endOMSession")
    }
}
