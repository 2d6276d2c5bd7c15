/*
 * Lets script running in the JsEngine log through the Android logger: construction registers the
 * instance as the HYPRLogger interface, and injectConsole then declares a console object whose
 * calls reach the four log methods, each using the tag DraraTixCore at its own level.
 */
package com.draratix.android.sdk.utility

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JsEngine

/**
 * A bridge that allows the JS Client to log information to the Android Logger.
 *
 * @property jsEngine The JsEngine to interface.
 */
internal class JsLoggerBridge(
    private val jsEngine: JsEngine
) : DeviceInfo {
    init {
        // Must run before injectConsole, because the injected script reads HYPRLogger.
        jsEngine.addJavascriptInterface(this, "HYPRLogger")
    }

    @RetainMethodSignature
    fun log(message: String) {
        DraraTixLog.i("DraraTixCore", message)
    }

    @RetainMethodSignature
    fun warn(message: String) {
        DraraTixLog.w("DraraTixCore", message)
    }

    @RetainMethodSignature
    fun debug(message: String) {
        DraraTixLog.longDebugLog("DraraTixCore", message)
    }

    @RetainMethodSignature
    fun error(message: String) {
        DraraTixLog.e("DraraTixCore", message)
    }

    override suspend fun injectConsole() {
        // Logger maps each console level to the bridge method of the same name.
        val consoleOverride =
            """
            const Logger = {
              warn: HYPRLogger.warn,
              log: HYPRLogger.log,
              error: HYPRLogger.error,
              debug: HYPRLogger.debug
            };
            const console = Object.create(Logger);
            """.trimIndent()

        jsEngine.evaluateJavascript(consoleOverride)
    }
}
