package com.draratix.android.sdk.analytics;

import com.draratix.android.sdk.core.js.JsScriptEngine;
import com.draratix.android.sdk.utility.ErrorType;

import org.json.JSONObject;

/**
 * Forwards native errors to the JS engine's dispatchCEC function.
 */
public final class CecEventDispatcher {

    public final JsScriptEngine jsBridge;

    public CecEventDispatcher(JsScriptEngine jsBridge) {
        this.jsBridge = jsBridge;
    }

    public final void dispatchCEC2(ErrorType errorType, String nativeMessage, int logLevel) {
        // The message is quoted as a string literal so it cannot break out of the script
        String javascript = "dispatchCEC({ message:" + JSONObject.quote(nativeMessage) + ", type:'" + errorType.name()
                + "', severity:" + logLevel + " })";
        jsBridge.evaluateScriptForResponse(javascript);
    }

}
