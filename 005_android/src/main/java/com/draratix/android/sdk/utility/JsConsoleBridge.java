/*
 * Serves as the script engine's console object. The constructor registers it as the global
 * "console", so script calls to log, warn, debug and error reach the native log under one shared
 * tag, and messages returns the collected log text.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.annotation.RetainMethodSignature;
import com.draratix.android.sdk.core.js.JavaScriptEngine;

import org.jetbrains.annotations.NotNull;

public final class JsConsoleBridge implements JsConsole {

    public JsConsoleBridge(JavaScriptEngine jsEngine) {
        jsEngine.setGlobalObject("console", this);
    }


    @Override
    @RetainMethodSignature
    public void log(@NotNull String message) {
        DraraTixLog.i("DraraTixCore", message);
    }

    @Override
    @RetainMethodSignature
    public void warn(@NotNull String message) {
        DraraTixLog.w("DraraTixCore", message);
    }

    @Override
    @RetainMethodSignature
    public void debug(@NotNull String message) {
        // Debug messages go through the long-message logger rather than a plain debug call.
        DraraTixLog.INSTANCE.longDebugLog("DraraTixCore", message);
    }

    @Override
    @RetainMethodSignature
    public void error(@NotNull String message) {
        DraraTixLog.e("DraraTixCore", message);
    }

    @Override
    @RetainMethodSignature
    @NotNull
    public String messages() {
        return DraraTixLog.INSTANCE.getLoggedMessages();
    }

}
