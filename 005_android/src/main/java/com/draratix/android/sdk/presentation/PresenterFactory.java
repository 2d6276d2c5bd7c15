/*
 * Creates presentation objects that share one script engine and one coroutine scope, both handed
 * in at construction; a banner presenter receives both along with its view and placement name.
 */
package com.draratix.android.sdk.presentation;

import java.util.LinkedHashMap;

import com.draratix.android.sdk.banner.BannerAdView;
import com.draratix.android.sdk.banner.BannerPresenterImpl;

import com.draratix.android.sdk.core.js.JavaScriptEngine;
import com.draratix.android.sdk.overlay.BrowserViewController;

import kotlinx.coroutines.CoroutineScope;

public final class PresenterFactory implements PresentationMarker {

    public final JavaScriptEngine jsEngine;
    public final CoroutineScope scope;
    public final LinkedHashMap<String, BrowserViewController> presenters;

    public PresenterFactory(JavaScriptEngine engine, CoroutineScope coroutineScope) {
        this.jsEngine = engine;
        this.scope = coroutineScope;
        this.presenters = new LinkedHashMap<>();
    }

    /**
     * Builds the presenter of a banner, which binds a banner view model for the placement in the
     * script.
     */
    public BannerPresenterImpl createBanner(BannerAdView view, String placementName) {
        // Each call builds a new presenter and nothing is cached, so two calls for the same
        // placement give two separate presenters.
        return new BannerPresenterImpl(view, placementName, jsEngine, scope);
    }
}
