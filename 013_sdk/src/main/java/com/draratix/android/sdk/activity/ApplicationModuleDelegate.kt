/*
 * Presents a ViewControllerModule as an ApplicationModule by forwarding every member to it. Each
 * property getter reaches through viewControllerModule.applicationModule and is evaluated on every
 * access, so nothing is cached here and callers see whatever that module holds at the moment of
 * the call. setOmSession goes to the same inner module. The three factory methods call
 * viewControllerModule itself, so the objects they build come from the view-controller layer
 * rather than from the application module.
 */
package com.draratix.android.sdk.activity

import android.content.Context
import com.draratix.android.sdk.analytics.AnalyticsController
import com.draratix.android.sdk.analytics.AnalyticsSender
import com.draratix.android.sdk.analytics.CecErrorReporter
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.audio.SharedAudioManager
import com.draratix.android.sdk.consent.ConsentController
import com.draratix.android.sdk.core.AppLifecycleHandler
import com.draratix.android.sdk.core.ApplicationModule
import com.draratix.android.sdk.core.StorageHelper
import com.draratix.android.sdk.core.ViewControllerModule
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.fullscreen.FullScreenSharedConnector
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.UpdateController
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.om.OmController
import com.draratix.android.sdk.placement.AdStateListener
import com.draratix.android.sdk.powersavemode.PowerSaveObserver
import com.draratix.android.sdk.preferences.SharedDataController
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.EventPublisher
import com.draratix.android.sdk.presentation.PresentationMarker
import com.draratix.android.sdk.utility.AdSessionStore
import com.draratix.android.sdk.utility.ImageMemoryCache
import com.draratix.android.sdk.webview.DraraTixWebViewFactory
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state besides the wrapped module, so any code that takes an ApplicationModule uses the
 * view controller's application module underneath.
 */
class ApplicationModuleDelegate(private val viewControllerModule: ViewControllerModule) :
    ApplicationModule {
    /**
     * Custom getters, not stored values: each read walks viewControllerModule.applicationModule
     * anew, so this and every property below follow that reference whenever it is read.
     */
    override val appLifecycleHandler: AppLifecycleHandler
        get() = viewControllerModule.applicationModule.appLifecycleHandler
    override val context: Context
        get() = viewControllerModule.applicationModule.context
    override val sharedAudioManager: SharedAudioManager
        get() = viewControllerModule.applicationModule.sharedAudioManager
    override val consentController: ConsentController
        get() = viewControllerModule.applicationModule.consentController
    override val appId: String
        get() = viewControllerModule.applicationModule.appId
    override val cecErrorReporter: CecErrorReporter
        get() = viewControllerModule.applicationModule.cecErrorReporter
    override val analyticsSender: AnalyticsSender
        get() = viewControllerModule.applicationModule.analyticsSender
    /**
     * Typed as ImageMemoryCache, the same type createImageCacheLaunchParams takes as
     * imageCacheManager, and forwarded like the rest.
     */
    override val componentRegistry: ImageMemoryCache
        get() = viewControllerModule.applicationModule.componentRegistry
    override val initializationController: InitializationController
        get() = viewControllerModule.applicationModule.initializationController
    override val javaScriptEngine: JavaScriptEngine
        get() = viewControllerModule.applicationModule.javaScriptEngine
    override val networkController: NetworkController
        get() = viewControllerModule.applicationModule.networkController
    override val omController: OmController
        get() = viewControllerModule.applicationModule.omController
    override val analyticsController: AnalyticsController
        get() = viewControllerModule.applicationModule.analyticsController
    override val adStateListener: AdStateListener
        get() = viewControllerModule.applicationModule.adStateListener
    override val powerSaveObserver: PowerSaveObserver
        get() = viewControllerModule.applicationModule.powerSaveObserver
    override val sharedDataController: SharedDataController
        get() = viewControllerModule.applicationModule.sharedDataController
    override val presentationMarker: PresentationMarker
        get() = viewControllerModule.applicationModule.presentationMarker
    override val coroutineScope: CoroutineScope
        get() = viewControllerModule.applicationModule.coroutineScope
    override val storageHelper: StorageHelper
        get() = viewControllerModule.applicationModule.storageHelper
    override val adSessionStore: AdSessionStore
        get() = viewControllerModule.applicationModule.adSessionStore
    override val updateController: UpdateController
        get() = viewControllerModule.applicationModule.updateController
    override val webViewFactory: DraraTixWebViewFactory
        get() = viewControllerModule.applicationModule.webViewFactory

    /**
     * Forwards to the inner application module; this delegate keeps no copy of the session, so the
     * change lives only in that module.
     */
    override fun setOmSession(omController: OmController) {
        viewControllerModule.applicationModule.setOmSession(omController)
    }

    /**
     * Unlike the properties, this and the factories below call viewControllerModule directly; the
     * returned params also carry a CoroutineScope that the caller does not supply.
     */
    override fun createActivityResultParams(
        activityResultListener: ActivityResultListener,
        uiComponents: UiComponents
    ): ActivityResultParams =
        viewControllerModule.createActivityResultParams(activityResultListener, uiComponents)

    /**
     * All four arguments go to viewControllerModule unchanged and in the same order; as with the
     * factory above, the scope in the result comes from viewControllerModule.
     */
    override fun createImageCacheLaunchParams(
        activityResultListener: ActivityResultListener,
        imageCacheManager: ImageMemoryCache,
        uiComponents: UiComponents,
        requiredInformation: List<String>
    ): ImageCacheLaunchParams =
        viewControllerModule.createImageCacheLaunchParams(
            activityResultListener,
            imageCacheManager,
            uiComponents,
            requiredInformation
        )

    /**
     * Builds a further delegate through viewControllerModule from the arguments given; the caller
     * chooses the applicationModule passed here, which need not be this delegate.
     */
    override fun createApplicationModuleDelegate(
        applicationModule: ApplicationModule,
        ad: Ad,
        activityResultListener: ActivityResultListener,
        eventPublisher: EventPublisher,
        fullScreenSharedConnector: FullScreenSharedConnector
    ): ApplicationModuleDelegate =
        viewControllerModule.createApplicationModuleDelegate(
            applicationModule,
            ad,
            activityResultListener,
            eventPublisher,
            fullScreenSharedConnector
        )
}
