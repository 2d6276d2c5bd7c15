/*
 * Relays preload removal to the script engine: each removed ad id is passed, wrapped in single
 * quotes, to the script-side preload controller's removal callback.
 */
package com.draratix.android.sdk.preload;

import com.draratix.android.sdk.core.js.JsScriptEngine;

public final class NativePreloadController implements PreloadListener {

    public final JsScriptEngine engine;

    public NativePreloadController(JsScriptEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onPreloadRemoved(String adId) {
        engine.evaluateScript("HYPRPreloadController.nativePreloadDidRemove('" + adId + "')");
    }

}
