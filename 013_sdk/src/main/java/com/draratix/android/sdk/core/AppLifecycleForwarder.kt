/*
 * Forwards app foreground and background events into a JavaScript engine. Construction registers
 * this instance as the global AppLifecycleController, and each handler evaluates a script that
 * calls the matching method on that global if it is defined.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.utility.DraraTixLog

internal class AppLifecycleForwarder(private val jsEngine: JavaScriptEngine): AppLifecycleHandler {

    /**
     * Set while a script runs, so a nested event call made during evaluation returns at once
     * instead of recursing.
     */
    private var notifying = false

    init {
        jsEngine.setGlobalObject("AppLifecycleController", this)
    }

    @RetainMethodSignature
    override fun onAppForegrounded() {
        if (notifying) return
        DraraTixLog.d("AppLifecycleController", "Notifying JS of Foreground Event")
        notifying = true
        try {
            jsEngine.evaluate(
                "if (typeof globalThis.AppLifecycleController !== 'undefined') { globalThis.AppLifecycleController.onAppForegrounded(); }"
            )
        } finally {
            // Cleared in finally so that an exception from evaluate does not leave later events
            // blocked.
            notifying = false
        }
    }

    @RetainMethodSignature
    override fun onAppBackgrounded() {
        if (notifying) return
        DraraTixLog.d("AppLifecycleController", "Notifying JS of Background Event")
        notifying = true
        try {
            jsEngine.evaluate(
                "if (typeof globalThis.AppLifecycleController !== 'undefined') { globalThis.AppLifecycleController.onAppBackgrounded(); }"
            )
        } finally {
            notifying = false
        }
    }
}
