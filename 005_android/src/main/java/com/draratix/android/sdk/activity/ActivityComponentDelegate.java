/*
 * Gives an activity-level component the full ActivityHost interface by forwarding every call to
 * the delegate held inside the wrapped DelegatingSdkContext. The class keeps no state of its own.
 * Getters, setOmSdk and the three factory methods all read component.delegate again on each call,
 * so they always reach whatever object that field holds at the time. As a result, the OM session
 * scope set through this class is stored on the delegate and is seen by anything else sharing that
 * delegate.
 */
package com.draratix.android.sdk.activity;

import android.content.Context;

import com.draratix.android.sdk.analytics.AnalyticsTracker;
import com.draratix.android.sdk.analytics.CecEventDispatcher;
import com.draratix.android.sdk.analytics.ClientParams;
import com.draratix.android.sdk.api.data.AdUnit;
import com.draratix.android.sdk.api.data.AdUnitData;
import com.draratix.android.sdk.audio.AudioModule;
import com.draratix.android.sdk.consent.Consent;
import com.draratix.android.sdk.core.ActivityHost;
import com.draratix.android.sdk.core.CoreScriptStore;
import com.draratix.android.sdk.core.DelegatingSdkContext;
import com.draratix.android.sdk.core.SdkCore;
import com.draratix.android.sdk.core.js.JsScriptEngine;
import com.draratix.android.sdk.fullscreen.PresentationEventForwarder;
import com.draratix.android.sdk.initialization.InitializationController;
import com.draratix.android.sdk.initialization.SdkInitializer;
import com.draratix.android.sdk.network.NetworkClient;
import com.draratix.android.sdk.om.OmJsSessionScope;
import com.draratix.android.sdk.placement.PlacementEventListener;
import com.draratix.android.sdk.powersavemode.PowerSaveModeObserver;
import com.draratix.android.sdk.preferences.SharedPreferencesController;
import com.draratix.android.sdk.presentation.DefaultPresentationController;
import com.draratix.android.sdk.presentation.PresentationComponent;
import com.draratix.android.sdk.presentation.ViewModelBridge;
import com.draratix.android.sdk.utility.NetworkRequestManager;
import com.draratix.android.sdk.utility.StorePictureManager;
import com.draratix.android.sdk.webview.WebViewDependencies;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

public final class ActivityComponentDelegate implements ActivityHost {

    /**
     * The only field; every ActivityHost method reaches the SDK through its delegate field.
     */
    public final DelegatingSdkContext component;

    /**
     * The component must be non-null, and so must its delegate by the time any method runs, since
     * each forwarding method dereferences both and would throw NullPointerException otherwise.
     */
    public ActivityComponentDelegate(DelegatingSdkContext component) {
        this.component = component;
    }

    @Override
    public final Context getContext() {
        // The delegate is looked up at call time rather than cached in the constructor, so a
        // delegate set after construction is still the one used here.
        return component.delegate.getContext();
    }

    @Override
    public final String getDistributorId() {
        return component.delegate.getDistributorId();
    }

    @Override
    public final CoroutineScope getScope() {
        return component.delegate.getScope();
    }

    @Override
    public final NetworkClient getNetworkConfig() {
        return component.delegate.getNetworkConfig();
    }

    @Override
    public final JsScriptEngine getJsEngine() {
        return component.delegate.getJsEngine();
    }

    @Override
    public final CecEventDispatcher getAnalytics() {
        return component.delegate.getAnalytics();
    }

    @Override
    public final PowerSaveModeObserver getPowerSaveMode() {
        return component.delegate.getPowerSaveMode();
    }

    @Override
    public final InitializationController getInitializer() {
        return component.delegate.getInitializer();
    }

    @Override
    public final SharedPreferencesController getPreferences() {
        return component.delegate.getPreferences();
    }

    @Override
    public final Consent getConsent() {
        return component.delegate.getConsent();
    }

    @Override
    public final CoreScriptStore getCoreJsStore() {
        return component.delegate.getCoreJsStore();
    }

    @Override
    public final AnalyticsTracker getErrorLogger() {
        return component.delegate.getErrorLogger();
    }

    @Override
    public final PlacementEventListener getPlacementManager() {
        return component.delegate.getPlacementManager();
    }

    @Override
    public final ClientParams getAnalyticsReporter() {
        return component.delegate.getAnalyticsReporter();
    }

    @Override
    public final AudioModule getAudioController() {
        return component.delegate.getAudioController();
    }

    @Override
    public final NetworkRequestManager getThreadUtils() {
        return component.delegate.getThreadUtils();
    }

    @Override
    public final SdkInitializer getInitStatus() {
        return component.delegate.getInitStatus();
    }

    @Override
    public final OmJsSessionScope getOmSdk() {
        return component.delegate.getOmSdk();
    }

    @Override
    public final void setOmSdk(OmJsSessionScope omSdk) {
        // Writes through to the delegate, so a later getOmSdk on this object or on any other
        // holder of the same delegate returns this value.
        this.component.delegate.setOmSdk(omSdk);
    }

    @Override
    public final StorePictureManager getDeviceInfo() {
        return component.delegate.getDeviceInfo();
    }

    @Override
    public final PresentationComponent getPresentationRouter() {
        return component.delegate.getPresentationRouter();
    }

    @Override
    public final WebViewDependencies getWebViewContainer() {
        return component.delegate.getWebViewContainer();
    }

    @Override
    public final SdkCore getCore() {
        return component.delegate.getCore();
    }

    @Override
    public final boolean isReady() {
        // Readiness is decided entirely by the delegate; this wrapper adds no check of its own.
        return component.delegate.isReady();
    }

    @Override
    public final ActivityState createActivityState(DefaultPresentationController presentation, AdUnitData data) {
        // The delegate builds the state; given the constructors in this package, an ActivityState
        // bundles the presentation and data with a coroutine scope.
        return component.delegate.createActivityState(presentation, data);
    }

    @Override
    public final LaunchState createLaunchState(DefaultPresentationController presentation,
            NetworkRequestManager environment, AdUnitData data, List items) {
        // The raw items list is handed on as the same reference, unchecked and uncopied, so its
        // element type is whatever the delegate and LaunchState expect.
        return component.delegate.createLaunchState(presentation, environment, data, items);
    }

    @Override
    public final ActivityComponentDelegate createActivityComponent(ActivityHost host, AdUnit adUnit,
            DefaultPresentationController presentation, ViewModelBridge viewModelBridge,
            PresentationEventForwarder eventForwarder) {
        // The host argument is passed through unchanged rather than replaced with this, so the new
        // component is tied to the caller's chosen host.
        return this.component.delegate.createActivityComponent(host, adUnit, presentation, viewModelBridge,
                eventForwarder);
    }
}
