package com.draratix.android.sdk.core

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.draratix.android.sdk.utility.DraraTixLog
import kotlin.math.min

/**
 * Logs JS console messages in chunks of 2048 characters and passes each full message
 * on to the controller for error handling.
 */
internal class ConsoleLogChromeClient(private val controller: DraraTixController) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        val unpacked = consoleMessage.message()
        // A 5000-character message is logged as 2048, 2048 and 1024 characters; an empty message
        // logs nothing.
        for (i in unpacked.indices step 2048) {
            DraraTixLog.d("DraraTixCore", unpacked.substring(i, min(unpacked.length, i + 2048)))
        }

        controller.handleJSError(unpacked)
        // Returning true marks the message as handled, so WebView does not log it again itself.
        return true
    }
}
