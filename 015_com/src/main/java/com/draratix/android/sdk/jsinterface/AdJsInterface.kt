/*
 * Gives page JavaScript a fixed set of calls into the SDK. Each method passes a constant message
 * name, and at most one string argument, to messageHandler.evaluate. No method parses or checks
 * its argument, and no method returns a value to the script. Boolean arguments are turned into
 * "true" or "false" before forwarding. Methods marked with JavascriptInterface are called by the
 * WebView on a background thread, not the main thread.
 */
package com.draratix.android.sdk.jsinterface

import android.webkit.JavascriptInterface
import com.draratix.android.sdk.webview.ScriptEvaluator

/**
 * JavaScript interface that forwards ad messages to the [ScriptEvaluator].
 */
internal class AdJsInterface(private val messageHandler: ScriptEvaluator) {

    /**
     * Only annotated public methods are reachable from JavaScript on API 17 and later.
     */
    @JavascriptInterface
    fun pageReady() {
        messageHandler.evaluate("pageReady")
    }

    @JavascriptInterface
    fun payoutComplete() {
        messageHandler.evaluate("payoutComplete")
    }

    @JavascriptInterface
    fun adDidComplete() {
        messageHandler.evaluate("adDidComplete")
    }

    @JavascriptInterface
    fun closeAd() {
        messageHandler.evaluate("closeAd")
    }

    @JavascriptInterface
    fun setRecoveryPostParameters(params: String) {
        // The parameter string is passed on exactly as received.
        messageHandler.evaluate("setRecoveryPostParameters", params)
    }

    /**
     * Lets the ad SDK know if ads should be closable.
     *
     * @param closeable `true` iff ads should be closable.
     */
    @JavascriptInterface
    fun setClosable(closeable: Boolean) {
        // For example, false is forwarded as the string "false".
        messageHandler.evaluate("setClosable", closeable.toString())
    }

    @JavascriptInterface
    fun presentDialog(presentDialogJsonString: String) {
        // The JSON text is forwarded unparsed, so a malformed payload is not rejected here.
        messageHandler.evaluate("presentDialog", presentDialogJsonString)
    }

    @JavascriptInterface
    fun abort(context: String) {
        // The argument is a string from the page; it is unrelated to an Android Context.
        messageHandler.evaluate("abort", context)
    }

    @JavascriptInterface
    fun setTrampoline(trampoline: String) {
        messageHandler.evaluate("setTrampoline", trampoline)
    }

    @JavascriptInterface
    fun startWebtraffic(webTrafficJsonString: String) {
        messageHandler.evaluate("startWebtraffic", webTrafficJsonString)
    }

    @JavascriptInterface
    fun startOMSession(sessionData: String) {
        messageHandler.evaluate("startOMSession", sessionData)
    }

    @JavascriptInterface
    fun endOMSession() {
        messageHandler.evaluate("endOMSession")
    }
}
