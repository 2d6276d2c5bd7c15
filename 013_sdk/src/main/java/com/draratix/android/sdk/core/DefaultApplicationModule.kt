/*
 * Builds the SDK's component graph around one shared JavaScriptEngine, one coroutine scope and one
 * network controller, handing these to each component's constructor. Properties are initialized
 * top to bottom, so every component is declared below the ones it receives. The init block runs
 * after all of them and builds further components that are not kept. The create methods return a
 * new object on each call, mostly carrying the module's scope.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.api.data.RequiredInfo
import android.content.Context
import android.os.PowerManager
import com.draratix.android.sdk.activity.ActivityResultParams
import com.draratix.android.sdk.activity.ImageCacheLaunchParams
import com.draratix.android.sdk.analytics.AnalyticsSender
import com.draratix.android.sdk.analytics.CecErrorReporter
import com.draratix.android.sdk.analytics.ParameterControllerImpl
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.api.data.AdUnit
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.audio.AudioEventPublisher
import com.draratix.android.sdk.audio.AudioStatusNotifier
import com.draratix.android.sdk.audio.SharedAudioManager
import com.draratix.android.sdk.bidding.BiddingController
import com.draratix.android.sdk.bidding.BiddingControllerImpl
import com.draratix.android.sdk.consent.ConsentController
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.fullscreen.FullscreenEventPublisher
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.UpdateController
import com.draratix.android.sdk.network.JsNetworkController
import com.draratix.android.sdk.network.HttpNetworkController
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.om.OmController
import com.draratix.android.sdk.placement.PlacementController
import com.draratix.android.sdk.powersavemode.DefaultPowerSaveModeListener
import com.draratix.android.sdk.powersavemode.PowerSaveObserver
import com.draratix.android.sdk.preferences.LocalStorageBridge
import com.draratix.android.sdk.preferences.SharedDataController
import com.draratix.android.sdk.preload.PreloadController
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.DefaultPresentationController
import com.draratix.android.sdk.presentation.ViewModelBridge
import com.draratix.android.sdk.presentation.PresenterFactory
import com.draratix.android.sdk.utility.AdSessionStore
import com.draratix.android.sdk.utility.ConnectionTypeProvider
import com.draratix.android.sdk.utility.JsConsoleBridge
import com.draratix.android.sdk.utility.ImageMemoryCache
import com.draratix.android.sdk.utility.NativeTimerManager
import com.draratix.android.sdk.webview.DraraTixWebViewFactory
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.plus

internal class DefaultApplicationModule(
    override val context: Context,
    override val distributorId: String
) : ApplicationModule {

    /**
     * MainScope supplies a SupervisorJob and the main dispatcher, so a failing child coroutine
     * does not cancel its siblings; the name only labels coroutines for debugging.
     */
    override val scope: CoroutineScope = MainScope() + CoroutineName("DraraTixController")
    override val networkController: NetworkController = HttpNetworkController(context)
    override val jsEngine = JavaScriptEngine()
    /**
     * Declared right after jsEngine because several later initializers (initialization, events,
     * updates) take it as a dependency.
     */
    override val errorCaptureController = CecErrorReporter(jsEngine)
    override val powerSaveModeListener: PowerSaveObserver = DefaultPowerSaveModeListener(context, context.getSystemService(Context.POWER_SERVICE) as PowerManager, scope)
    override val initializationController = InitializationController(jsEngine, errorCaptureController, context, scope)
    override val preferenceController = SharedDataController(context, jsEngine, scope)
    override val consentController = ConsentController(jsEngine, scope)
    /**
     * Must stay above updateController, which receives it; moving it below would hand that
     * constructor a not-yet-initialized field.
     */
    override val storageHelper = StorageHelper(context)
    override val eventController = AnalyticsSender(jsEngine, errorCaptureController, networkController)
    override val placementController = PlacementController(jsEngine)
    /**
     * The connection-type provider is created here and handed over without being kept on the
     * module.
     */
    override val parameterController = ParameterControllerImpl(context, jsEngine, powerSaveModeListener, ConnectionTypeProvider(context))
    override val audioManager = SharedAudioManager(context, scope, AudioStatusNotifier(jsEngine), jsEngine)
    override val imageCacheManager = ImageMemoryCache(context, networkController)
    override val updateController = UpdateController(networkController, storageHelper, errorCaptureController)
    /**
     * Starts null and, being a var, is the only component here that can be replaced after
     * construction.
     */
    override var omManager: OmController? = null
    override val storePictureManager = AdSessionStore(context, networkController)
    /**
     * Not part of ApplicationModule, so it is reachable only through this concrete class.
     */
    val biddingController: BiddingController = BiddingControllerImpl(jsEngine)
    override val presenterFactory = PresenterFactory(jsEngine, scope)
    /**
     * The preload controller exists only inside the web-view factory and shares the module's
     * engine, image cache and scope.
     */
    override val webViewFactory = DraraTixWebViewFactory(context, PreloadController(jsEngine, imageCacheManager, context, scope))
    override val appLifecycleController: AppLifecycleHandler = AppLifecycleForwarder(jsEngine)

    /**
     * Runs after every property initializer above, so jsEngine, networkController and scope are
     * already set when these constructors receive them.
     */
    init {
        // These components only need to exist; they are not kept as fields.
        LocalStorageBridge(context, jsEngine)
        JsConsoleBridge(jsEngine)
        NativeTimerManager(jsEngine, scope)
        JsNetworkController(networkController, jsEngine, scope)
        AudioEventPublisher(jsEngine, scope)
    }

    /**
     * Each call returns a new params object bound to the module scope, so its coroutines end when
     * that scope is cancelled.
     */
    override fun createActivityController(activityResultListener: ActivityResultListener, uiComponents: UiComponents): ActivityResultParams {
        return ActivityResultParams(activityResultListener, uiComponents, scope)
    }

    /**
     * The image cache is passed in by the caller rather than taken from this module's
     * imageCacheManager.
     */
    override fun createRequiredInfoActivityController(activityResultListener: ActivityResultListener, imageCacheManager: ImageMemoryCache, uiComponents: UiComponents, requiredInformation: List<RequiredInfo>): ImageCacheLaunchParams {
        return ImageCacheLaunchParams(activityResultListener, imageCacheManager, uiComponents, requiredInformation, scope)
    }

    /**
     * Takes the application module as an argument instead of using this instance, and unlike the
     * other factories passes no scope.
     */
    override fun createFullScreenActivityController(applicationModule: ApplicationModule, ad: AdUnit, activityResultListener: DefaultPresentationController, eventPublisher: ViewModelBridge, fullScreenSharedConnector: FullscreenEventPublisher): ApplicationModuleDelegate {
        return ApplicationModuleDelegate(applicationModule, ad, activityResultListener, eventPublisher, fullScreenSharedConnector)
    }
}
