package com.draratix.android.sdk.core

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.utility.DraraTixLog

internal class AppLifecycleForwarder(private val jsEngine: JavaScriptEngine): AppLifecycleHandler {

    init {
        // Exposes this object to JS under this name, so the annotated methods must keep their
        // signatures.
        jsEngine.setGlobalObject("AppLifecycleController", this)
    }

    @RetainMethodSignature
    override fun onAppForegrounded() {
        DraraTixLog.d("AppLifecycleController", "Notifying JS of Foreground Event")
        // The typeof guard avoids a JS error when the script has not defined
        // AppLifecycleController on globalThis.
        jsEngine.evaluate(
            "if (typeof globalThis.AppLifecycleController !== 'undefined') { globalThis.AppLifecycleController.onAppForegrounded(); }"
        )
    }

    @RetainMethodSignature
    override fun onAppBackgrounded() {
        DraraTixLog.d("AppLifecycleController", "Notifying JS of Background Event")
        jsEngine.evaluate(
            "if (typeof globalThis.AppLifecycleController !== 'undefined') { globalThis.AppLifecycleController.onAppBackgrounded(); }"
        )
    }
}
