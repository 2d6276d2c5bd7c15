/*
 * Wraps an existing ActivityHost and forwards each ActivityHost member it overrides to that host,
 * while also carrying the ad unit, presentation controller, view-model bridge and event forwarder
 * supplied for one presentation. Each read goes to the delegate on every access, so nothing is
 * cached and a change inside the delegate shows through at once. Its only state of its own is a
 * NoOpCompletionCallback instance and a network controller built from the delegate's context at
 * construction. The one writable property, omSdk, writes through to the delegate, so the wrapper
 * and the wrapped host share that session.
 */
package com.draratix.android.sdk.core

import android.content.Context
import com.draratix.android.sdk.activity.ActivityComponentDelegate
import com.draratix.android.sdk.activity.ActivityState
import com.draratix.android.sdk.activity.LaunchState
import com.draratix.android.sdk.analytics.AnalyticsTracker
import com.draratix.android.sdk.analytics.CecEventDispatcher
import com.draratix.android.sdk.analytics.ClientParams
import com.draratix.android.sdk.api.data.AdUnit
import com.draratix.android.sdk.api.data.AdUnitData
import com.draratix.android.sdk.audio.AudioModule
import com.draratix.android.sdk.consent.ConsentController
import com.draratix.android.sdk.core.js.JsScriptEngine
import com.draratix.android.sdk.fullscreen.PresentationEventForwarder
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.SdkInitializer
import com.draratix.android.sdk.network.NetworkClient
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.createNetworkController
import com.draratix.android.sdk.om.OmJsSessionScope
import com.draratix.android.sdk.placement.PlacementEventListener
import com.draratix.android.sdk.powersavemode.PowerSaveModeObserver
import com.draratix.android.sdk.preferences.SharedPreferencesController
import com.draratix.android.sdk.presentation.DefaultPresentationController
import com.draratix.android.sdk.presentation.PresentationComponent
import com.draratix.android.sdk.presentation.ViewModelBridge
import com.draratix.android.sdk.utility.CompletionCallback
import com.draratix.android.sdk.utility.NetworkRequestManager
import com.draratix.android.sdk.utility.NoOpCompletionCallback
import com.draratix.android.sdk.utility.StorePictureManager
import com.draratix.android.sdk.webview.WebViewDependencies
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashSet

/**
 * The five constructor values are only stored as public properties; this class never passes them
 * to the delegate on its own, so callers that need them must read them here.
 */
internal class DelegatingSdkContext(
    val delegate: ActivityHost,
    val apiData: AdUnit,
    val presentationController: DefaultPresentationController,
    val presentationState: ViewModelBridge,
    val fullscreenManager: PresentationEventForwarder
) : ActivityHost {

    override val context: Context
        get() = delegate.context

    override val distributorId: String
        get() = delegate.distributorId

    override val scope: CoroutineScope
        get() = delegate.scope

    override val networkConfig: NetworkClient
        get() = delegate.networkConfig

    override val jsEngine: JsScriptEngine
        get() = delegate.jsEngine

    override val analytics: CecEventDispatcher
        get() = delegate.analytics

    override val powerSaveMode: PowerSaveModeObserver
        get() = delegate.powerSaveMode

    override val initializer: InitializationController
        get() = delegate.initializer

    override val preferences: SharedPreferencesController
        get() = delegate.preferences

    override val consent: ConsentController
        get() = delegate.consent

    override val coreJsStore: CoreScriptStore
        get() = delegate.coreJsStore

    /**
     * A callback object created per instance, held here rather than taken from the delegate.
     */
    val utils: CompletionCallback = NoOpCompletionCallback()

    /**
     * Built once during construction from the delegate's context, so each wrapper gets its own
     * controller instead of sharing one through the delegate; it has no override keyword, so it is
     * not an ActivityHost member.
     */
    val networkController: NetworkController = createNetworkController(delegate.context)

    init {
        // Instances created and discarded at construction.
        Mutex()
        Collections.synchronizedList(ArrayList<Any>())
        Collections.synchronizedSet(LinkedHashSet<Any>())
    }

    override val errorLogger: AnalyticsTracker
        get() = delegate.errorLogger

    override val placementManager: PlacementEventListener
        get() = delegate.placementManager

    override val analyticsReporter: ClientParams
        get() = delegate.analyticsReporter

    override val audioController: AudioModule
        get() = delegate.audioController

    override val threadUtils: NetworkRequestManager
        get() = delegate.threadUtils

    override val initStatus: SdkInitializer
        get() = delegate.initStatus

    /**
     * Unlike the read-only members, this one is mutable, and the setter writes into the delegate,
     * so a session set through the wrapper is seen by the wrapped host and by any other wrapper
     * around it.
     */
    override var omSdk: OmJsSessionScope?
        get() = delegate.omSdk
        set(value) {
            delegate.omSdk = value
        }

    override val deviceInfo: StorePictureManager
        get() = delegate.deviceInfo

    override val presentationRouter: PresentationComponent
        get() = delegate.presentationRouter

    /**
     * Returns whatever the delegate's getCore yields; no separate core is created for this
     * wrapper.
     */
    override fun getCore(): WebTrafficPresenter {
        return delegate.getCore()
    }

    override val isReady: Boolean
        get() = delegate.isReady

    override fun getWebViewContainer(): WebViewDependencies {
        return delegate.getWebViewContainer()
    }

    /**
     * Passes the given controller, not this wrapper's own presentationController property, so the
     * caller decides which controller the new activity uses.
     */
    override fun createActivity(
        presentationController: DefaultPresentationController,
        previousViewState: AdUnitData
    ): ActivityState {
        return delegate.createActivity(presentationController, previousViewState)
    }

    /**
     * The listener and options list are passed on untouched; their order and contents are whatever
     * the caller supplied.
     */
    override fun createActivityWithHandler(
        presentationController: DefaultPresentationController,
        activityResultListener: NetworkRequestManager,
        previousViewState: AdUnitData,
        options: List<String>
    ): LaunchState {
        return delegate.createActivityWithHandler(
            presentationController,
            activityResultListener,
            previousViewState,
            options
        )
    }

    /**
     * All five arguments are passed on unchanged, including activityHost, which need not be this
     * wrapper or the delegate.
     */
    override fun createFullscreenActivity(
        activityHost: ActivityHost,
        adUnit: AdUnit,
        presentationController: DefaultPresentationController,
        presentationBridge: ViewModelBridge,
        fullscreenEventPropagator: PresentationEventForwarder
    ): ActivityComponentDelegate {
        return delegate.createFullscreenActivity(
            activityHost,
            adUnit,
            presentationController,
            presentationBridge,
            fullscreenEventPropagator
        )
    }
}
