package com.draratix.android.sdk.presentation;

import java.util.LinkedHashMap;

import com.draratix.android.sdk.core.js.JavaScriptEngine;

import kotlinx.coroutines.CoroutineScope;

public final class DefaultPresentationController2 implements PresentationMarker {

    public final JavaScriptEngine jsEngine;
    public final CoroutineScope scope;
    public final LinkedHashMap presenters;

    public DefaultPresentationController2(JavaScriptEngine engine, CoroutineScope coroutineScope) {
        this.jsEngine = engine;
        this.scope = coroutineScope;
        new LinkedHashMap<>();
        this.presenters = new LinkedHashMap<>();
    }

}
