package com.draratix.android.sdk.presentation;

import java.util.LinkedHashMap;

import com.draratix.android.sdk.core.js.JsScriptEngine;

import kotlinx.coroutines.CoroutineScope;

public final class DefaultPresentationController2 implements PresentationComponent {

    public final JsScriptEngine jsEngine;
    public final CoroutineScope scope;
    public final LinkedHashMap presenters;

    public DefaultPresentationController2(JsScriptEngine engine, CoroutineScope coroutineScope) {
        this.jsEngine = engine;
        this.scope = coroutineScope;
        new LinkedHashMap<>();
        this.presenters = new LinkedHashMap<>();
    }

}
