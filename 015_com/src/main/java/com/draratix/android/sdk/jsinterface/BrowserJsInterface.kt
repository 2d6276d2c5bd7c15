/*
 * Forwards browser requests from page JavaScript to messageHandler.evaluate. Each call sends a
 * fixed message name and at most one string argument. setOrientationProperties packs its two
 * arguments into one JSON string. As with other JavascriptInterface methods, the WebView calls
 * these on a background thread.
 */
package com.draratix.android.sdk.jsinterface

import android.webkit.JavascriptInterface
import com.draratix.android.sdk.webview.ScriptEvaluator
import org.json.JSONObject

/**
 * JavaScript interface that forwards browser messages to the [ScriptEvaluator].
 */
internal class BrowserJsInterface(private val messageHandler: ScriptEvaluator) {

    @JavascriptInterface
    fun close() {
        messageHandler.evaluate("close")
    }

    /**
     * Forwards a request to open the provided URL.
     *
     * @param url The URL to open.
     */
    @JavascriptInterface
    fun open(url: String) {
        messageHandler.evaluate("open", url)
    }

    @JavascriptInterface
    fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientation: String) {
        // For example, (true, "portrait") yields
        // {"allowOrientationChange":"true","forceOrientationChange":"portrait"}. The boolean is
        // sent as a string, and forceOrientation is stored under the key forceOrientationChange.
        messageHandler.evaluate("setOrientationProperties",
                JSONObject(mapOf(
                        "allowOrientationChange" to allowOrientationChange.toString(),
                        "forceOrientationChange" to forceOrientation
                )).toString()
        )
    }

    @JavascriptInterface
    fun playVideo(url: String) {
        messageHandler.evaluate("playVideo", url)
    }

    @JavascriptInterface
    fun useCustomClose(useCustomClose: Boolean) {
        // Sent as the text "true" or "false".
        messageHandler.evaluate("useCustomClose", useCustomClose.toString())
    }

    @JavascriptInterface
    fun createCalendarEvent(params: String) {
        // The event parameters are passed on as the raw string.
        messageHandler.evaluate("createCalendarEvent", params)
    }

    @JavascriptInterface
    fun storePicture(uri: String) {
        messageHandler.evaluate("storePicture", uri)
    }

}
