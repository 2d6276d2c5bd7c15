/*
 * Wires an ad SDK's native services to a JavaScript engine and runs its startup. The constructor
 * builds every collaborator once from the application context into one components object, and most
 * host properties and factory methods here simply read from or delegate to it. initialize runs a
 * fixed sequence: mark the state INITIALIZING, build the presentation controller, migrate storage,
 * get the core script, evaluate it, create the JS request-parameter manager, pick the disk or
 * upgrade path, then register for lifecycle events and store new code. The state field moves from
 * NOT_INITIALIZED through INITIALIZING to INITIALIZATION_COMPLETE or INITIALIZATION_FAILED, and
 * placement lookups warn when it is not complete.
 */
package com.draratix.android.sdk.core

import android.content.Context
import android.os.PowerManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.draratix.android.sdk.activity.ActivityComponentDelegate
import com.draratix.android.sdk.activity.ActivityState
import com.draratix.android.sdk.activity.LaunchState
import com.draratix.android.sdk.analytics.AnalyticsTracker
import com.draratix.android.sdk.analytics.CecEventDispatcher
import com.draratix.android.sdk.analytics.ClientParams
import com.draratix.android.sdk.analytics.FetchGaidLambda
import com.draratix.android.sdk.analytics.RequestParamsProviderImpl
import com.draratix.android.sdk.api.data.AdUnit
import com.draratix.android.sdk.api.data.AdUnitData
import com.draratix.android.sdk.audio.AudioEventPublisher
import com.draratix.android.sdk.audio.AudioJsBridge
import com.draratix.android.sdk.audio.AudioModule
import com.draratix.android.sdk.bidding.BiddingController
import com.draratix.android.sdk.bidding.BiddingControllerImpl
import com.draratix.android.sdk.consent.ConsentController
import com.draratix.android.sdk.core.js.JsScriptEngine
import com.draratix.android.sdk.fullscreen.PresentationEventForwarder
import com.draratix.android.sdk.initialization.EvalErrorMessage
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.InitializationStatusSuccess
import com.draratix.android.sdk.initialization.InitializationSucceeded
import com.draratix.android.sdk.initialization.JavascriptUpdated
import com.draratix.android.sdk.initialization.SdkInitializer
import com.draratix.android.sdk.initialization.VersionRejected
import com.draratix.android.sdk.network.NetworkClient
import com.draratix.android.sdk.network.NetworkMonitor
import com.draratix.android.sdk.om.OmJsSessionScope
import com.draratix.android.sdk.placement.PlacementAdController
import com.draratix.android.sdk.placement.PlacementController
import com.draratix.android.sdk.placement.PlacementEventListener
import com.draratix.android.sdk.placement.PlacementImpl
import com.draratix.android.sdk.placement.PlacementListener
import com.draratix.android.sdk.powersavemode.DefaultPowerSaveModeListener
import com.draratix.android.sdk.powersavemode.PowerSaveModeObserver
import com.draratix.android.sdk.preferences.LocalStorage
import com.draratix.android.sdk.preferences.SharedPreferencesController
import com.draratix.android.sdk.preload.PreloadController
import com.draratix.android.sdk.presentation.DefaultPresentationController
import com.draratix.android.sdk.presentation.PresenterFactory
import com.draratix.android.sdk.presentation.PresentationComponent
import com.draratix.android.sdk.presentation.ViewModelBridge
import com.draratix.android.sdk.utility.ConnectionTypeProvider
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.JsConsoleBridge
import com.draratix.android.sdk.utility.NativeTimerManager
import com.draratix.android.sdk.utility.NetworkRequestManager
import com.draratix.android.sdk.utility.StorePictureManager
import com.draratix.android.sdk.webview.WebViewDependencies
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import java.io.FileNotFoundException
import org.json.JSONException

/**
 * The main controller of the DraraTix SDK. This class handles calls
 * between the JS and native sides of the SDK.
 */
internal class DraraTixController(context: Context, appId: String) : ActivityHost,
    PlacementAdController,
    BiddingController,
    CoroutineScope,
    DefaultLifecycleObserver {

    /**
     * MainScope pairs a SupervisorJob with Dispatchers.Main, so work launched here runs on the
     * main thread and one failing child does not cancel the others. The name only labels
     * coroutines for debugging. This same scope is handed to most components and backs
     * coroutineContext, so launch calls in this class run in it.
     */
    private val scope = MainScope() + CoroutineName("DraraTixController")

    /**
     * Written only through updateState, which logs each transition; outside code can read it but
     * not set it.
     */
    var state = DraraTixState.NOT_INITIALIZED
        private set
    private var pendingCode: Int? = null
    private val pendingRequests = ArrayList<JsApiRequestFromCore>()
    /**
     * Assigned inside the components initializer below. Property initializers run in declaration
     * order, so it is set before any method can call requestBid or getBidToken.
     */
    private lateinit var biddingController: BiddingController
    /**
     * with makes the application context the receiver, so every component gets the application
     * context rather than a possibly short-lived caller context. The block's last expression, the
     * AppComponents instance, becomes this property's value. The JS engine is created first
     * because most later components take it.
     */
    private val components: ActivityHost = with(context.applicationContext) {
        val networkClient = NetworkClient(this)
        val connectionTypeProvider = ConnectionTypeProvider(this)
        val jsEngine = JsScriptEngine()
        val cec = CecEventDispatcher(jsEngine)
        // The power manager comes from the application context's system services and is cast
        // directly to PowerManager.
        val powerSaveMode =
            DefaultPowerSaveModeListener(
                this,
                getSystemService(Context.POWER_SERVICE) as PowerManager,
                scope,
            )
        // The initialization controller shares the JS engine, event dispatcher and main scope;
        // initializeSdk and runUpgrade later call it with this controller.
        val initController =
            InitializationController(
                jsBridge = jsEngine,
                analytics = cec,
                context = this,
                coroutineScope = scope,
            )
        // Preferences, consent, local storage and several later components all receive the same JS
        // engine instance, so they act on one shared JS context.
        val prefs = SharedPreferencesController(this, jsEngine, scope)
        val consent = ConsentController(jsEngine, scope)
        // Despite the local name, this is the core script store; it is passed on as storage, and
        // initialize later runs its file work on the store's own dispatcher.
        val dispatchers = CoreScriptStore(this)
        val fileHelper = LocalStorage(this, jsEngine)
        // The analytics tracker is passed on as analyticsEvents, while the event dispatcher built
        // above is what becomes analytics.
        val analytics = AnalyticsTracker(jsEngine, cec, networkClient)
        val placementRepository = PlacementController(jsEngine)
        val clientParams =
            RequestParamsProviderImpl(this, jsEngine, powerSaveMode, connectionTypeProvider)
        val audioJsBridge = AudioJsBridge(jsEngine)
        val audio = AudioModule(this, scope, audioJsBridge, jsEngine, Dispatchers.Default)
        val requestManager = NetworkRequestManager(this, networkClient)
        val preloadController = PreloadController(jsEngine, requestManager, this, scope)
        // Used later for timed upgrades and rollbacks; it shares the network client and script
        // store so downloaded code can be fetched and stored.
        val upgradeController = SdkInitializer(networkClient, dispatchers, cec)
        val networkUtils = StorePictureManager(this, networkClient)
        val consoleBridge = JsConsoleBridge(jsEngine)
        val nativeTimerManager = NativeTimerManager(jsEngine, scope)
        val networkMonitor = NetworkMonitor(networkClient, jsEngine, scope)
        val biddingController = BiddingControllerImpl(jsEngine)
        // The qualified this is needed because inside with the receiver is the Context and the
        // local of the same name shadows the property.
        this@DraraTixController.biddingController = biddingController
        // The presenter factory becomes presentationManager and uses the same main scope as
        // everything else.
        val presentationManager =
            PresenterFactory(
                jsBridge = jsEngine,
                coroutineScope = scope,
            )
        // Built last so it can receive every local above; it also builds the WebView dependencies,
        // audio event publisher and shared JS controller inline.
        AppComponents(
            context = this,
            appId = appId,
            networkClient = networkClient,
            connectionTypeProvider = connectionTypeProvider,
            jsEngine = jsEngine,
            analytics = cec,
            powerSaveMode = powerSaveMode,
            initController = initController,
            preferences = prefs,
            consent = consent,
            storage = dispatchers,
            fileHelper = fileHelper,
            analyticsEvents = analytics,
            placementRepository = placementRepository,
            clientParams = clientParams,
            audioJsBridge = audioJsBridge,
            audio = audio,
            requestManager = requestManager,
            preloadController = preloadController,
            upgradeController = upgradeController,
            dependencies =
                WebViewDependencies(
                    context = this,
                    preloadController = preloadController,
                ),
            networkUtils = networkUtils,
            consoleBridge = consoleBridge,
            jsbJavascriptNativeTimerController = nativeTimerManager,
            networkMonitorController = networkMonitor,
            biddingController = biddingController,
            presentations = presentationManager,
            audioEvents = AudioEventPublisher(jsEngine, scope),
            coroutineScope = scope,
            sharedJsController = SharedJsController(jsEngine),
        )
    }

    /**
     * Set in initialize from the argument or the stored file; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var coreJS: String
    /**
     * Rebuilt on every initialize call, so a repeated call replaces the previous presentation
     * controller.
     */
    private lateinit var presentation: DefaultPresentationController

    /**
     * This and the following overrides read straight from components on each access, so this class
     * keeps no copies of those objects.
     */
    override val context: Context get() = components.context

    override val appId: String get() = components.appId

    override val coroutineScope: CoroutineScope get() = components.coroutineScope

    override val networkClient: NetworkClient get() = components.networkClient

    override val jsBridge: JsScriptEngine get() = components.jsBridge

    override val analytics: CecEventDispatcher get() = components.analytics

    override val powerSaveMode: PowerSaveModeObserver get() = components.powerSaveMode

    override val initializationController: InitializationController
        get() = components.initializationController

    override val preferences: SharedPreferencesController get() = components.preferences

    override val consent: ConsentController get() = components.consent

    override val dispatchers: CoreScriptStore get() = components.dispatchers

    override val analyticsEvents: AnalyticsTracker get() = components.analyticsEvents

    override val placementRepository: PlacementEventListener get() = components.placementRepository

    override val clientParams: ClientParams get() = components.clientParams

    override val audio: AudioModule get() = components.audio

    override val fileHelper: NetworkRequestManager get() = components.fileHelper

    override val upgradeController: SdkInitializer get() = components.upgradeController

    /**
     * The only mutable host property here; writes go straight through to components.
     */
    override var omManager: OmJsSessionScope?
        get() = components.omManager
        set(omManager) {
            components.omManager = omManager
        }

    override val networkUtils: StorePictureManager get() = components.networkUtils

    override val presentationManager: PresentationComponent get() = components.presentationManager

    override val webViewFactory: WebViewDependencies get() = components.webViewFactory

    override val sharedJsController: SharedJsInterface get() = components.sharedJsController

    /**
     * Comes from components and is separate from the state field of this class.
     */
    override val isInitialized: Boolean get() = components.isInitialized

    /**
     * Activity-level factories are delegated unchanged to components, which does the actual
     * construction.
     */
    override fun createActivityComponent(
        context: ActivityHost,
        adUnit: AdUnit,
        presentation: DefaultPresentationController,
        viewModelBridge: ViewModelBridge,
        eventForwarder: PresentationEventForwarder,
    ): ActivityComponentDelegate =
        components.createActivityComponent(
            context,
            adUnit,
            presentation,
            viewModelBridge,
            eventForwarder,
        )

    override fun createActivityState(
        dispatchers: DefaultPresentationController,
        adUnitData: AdUnitData,
    ): ActivityState = components.createActivityState(dispatchers, adUnitData)

    override fun createLaunchState(
        dispatchers: DefaultPresentationController,
        requestManager: NetworkRequestManager,
        adUnitData: AdUnitData,
        networkShimTypes: List<String>,
    ): LaunchState =
        components.createLaunchState(dispatchers, requestManager, adUnitData, networkShimTypes)

    /**
     * Change to a new state
     *
     * @param newState the new state to transition to
     */
    fun updateState(newState: DraraTixState) {
        // Logs before assigning, so the message shows both the old and the new state.
        DraraTixLog.d(
            "DraraTixController",
            "Initialization Status transitioning from $state to $newState",
        )
        state = newState
    }

    override suspend fun requestBid(
        placement: String,
        adMarkup: String,
    ): String {
        // Suspends until the bidding controller built in the components initializer answers.
        return biddingController.requestBid(placement, adMarkup)
    }

    override fun getBidToken(): String? = biddingController.getBidToken()

    /**
     * Implements CoroutineScope with the main scope, so launch inside this class, as in
     * loadPlacement, uses it.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Initializes the DraraTix SDK via the JS context.
     * If `appCode` is null, the stored core JS is loaded and run; otherwise `appCode` is run
     * and, on success, stored as the new core JS.
     *
     * @param appCode core JS code to run, or null to use the stored copy
     *
     * @return The result of the initialization
     */
    suspend fun initialize(appCode: String?): LoadResult {
        // Set first so anything checking state during the steps below sees INITIALIZING.
        updateState(DraraTixState.INITIALIZING)
        // The presentation controller receives this controller alongside components, so it can
        // call back into placement and bidding methods.
        presentation =
            DefaultPresentationController(
                components,
                components.analytics,
                components.context,
                components.jsBridge,
                this,
                components.coroutineScope,
            )
        val dispatchers = components.dispatchers
        // Migration runs on the script store's dispatcher and finishes before the core script is
        // read.
        withContext(dispatchers.dispatcher) {
            SdkBuildVersionMigration(dispatchers)
        }

        try {
            // The stored script is read only when appCode is null. Only a missing file is caught
            // and turned into FailedResult; other exceptions from the load pass up to the caller.
            coreJS = appCode ?: withContext(dispatchers.dispatcher) {
                CoreScriptLoadLambda(dispatchers)
            }
        } catch (e: FileNotFoundException) {
            DraraTixLog.e("DraraTixController", "Failed to find file exception: ${e.localizedMessage}")
            updateState(DraraTixState.INITIALIZATION_FAILED)
            return FailedResult
        }

        val jsEngine = components.jsBridge

        val jsLoaded: Boolean
        // A missing JS context counts as a load failure, and initialization stops with state
        // INITIALIZATION_FAILED.
        if (jsEngine.quackContext == null) {
            DraraTixLog.e("QuickJSEngine", "There was an error creating the JS Interpreter")
            jsLoaded = false
        } else {
            jsLoaded = try {
                // Evaluates the whole core script; any exception it throws means the shared JS did
                // not load.
                jsEngine.quackContext!!.evaluate(coreJS)
                true
            } catch (exception: Exception) {
                DraraTixLog.e("Error loading shared code", exception)
                // Each registered error listener is completed with the error text, so waiters
                // learn of the failure as well as the log.
                jsEngine.errorListeners.forEach {
                    it.completeWith(
                        EvalErrorMessage(
                            exception.localizedMessage ?: exception.stackTrace.toString(),
                        ),
                    )
                }
                false
            }
        }

        // A failed evaluation ends initialization here, before any identifiers are saved or the
        // request parameter manager is created.
        if (!jsLoaded) {
            DraraTixLog.e("DraraTixController", "There was a failure loading the shared JS")
            updateState(DraraTixState.INITIALIZATION_FAILED)
            return FailedResult
        } else {
            DraraTixLog.d("DraraTixController", "Shared JS successfully loaded")
        }

        // The distributor id is saved on the main thread, after the core script has loaded.
        withContext(Dispatchers.Main) {
            DistributorIdSaveLambda(this@DraraTixController)
        }

        val clientParams = components.clientParams

        (clientParams as RequestParamsProviderImpl).let { param ->
            val clientParamsJSBridge = param.jsBridge
            // The script builds a RequestParameterManager in JS and binds it to a constant global.
            // Its last expression, errorResponse, is the result: undefined on success, or a string
            // starting with HyprEvalError when the constructor throws. A failure here is logged
            // and sent to error listeners but does not stop initialization.
            try {
                clientParamsJSBridge.evaluateScriptForResponse(
                    """
          var constructorResponse = undefined;
          var errorResponse = undefined;
          try {
            constructorResponse = new RequestParameterManager({});
          } catch (error) {
            errorResponse = "HyprEvalError " + error;
          }
          const HYPRRequestParameterManager = constructorResponse;
          errorResponse;
        """.trimIndent(),
                )?.let { response ->
                    if (response.toString().contains("HyprEvalError")) {
                        // Throwing moves the marked error into the catch below, so both failure
                        // kinds are reported the same way.
                        throw Exception(response.toString())
                    }
                }
            } catch (exception: Exception) {
                DraraTixLog.e(
                    "insertGlobal HYPRRequestParameterManager failed with exception $exception",
                    exception,
                )
                clientParamsJSBridge.errorListeners.forEach {
                    it.completeWith(
                        EvalErrorMessage(
                            exception.localizedMessage ?: exception.stackTrace.toString(),
                        ),
                    )
                }
            }

            // Inside withContext the receiver is a CoroutineScope on the main dispatcher, and that
            // scope is what the GAID fetch gets.
            withContext(Dispatchers.Main) {
                FetchGaidLambda(param, param.context)(this)
            }
        }

        // A null appCode means stored code was run, so the normal path may upgrade or roll back;
        // supplied code goes through runUpgrade, which accepts only plain success.
        val result: LoadResult = when (appCode) {
            null -> initializeSdk()
            else -> runUpgrade()
        }

        // On failure, metrics are flushed before returning, and the lifecycle observer is never
        // registered.
        if (result is FailedResult) {
            updateState(DraraTixState.INITIALIZATION_FAILED)
            return result.also {
                components.jsBridge.flushMetrics()
            }
        }

        // The state is set complete before the observer is registered and before new code is
        // stored.
        updateState(DraraTixState.INITIALIZATION_COMPLETE)

        // Observer registration is done on the main thread.
        withContext(Dispatchers.Main) {
            RegisterLifecycleObserver(this@DraraTixController)
        }
        DraraTixLog.d(
            "DraraTixController",
            "Global Lifecycle Observer registered successfully.",
        )

        // Don't overwrite core file if we're reusing "disk js"
        if (appCode == null) {
            // On the disk path the stored file is already the code that ran, so nothing is written
            // back.
            return result.also {
                components.jsBridge.flushMetrics()
            }
        }

        DraraTixLog.d("DraraTixController", "writeCoreJSToFile")
        // New code is stored only after it has loaded and initialized. If the write fails,
        // FailedResult is returned without a metrics flush, while state has already been set to
        // INITIALIZATION_COMPLETE and stays so.
        val success =
            withContext(dispatchers.dispatcher) {
                WriteCoreScriptLambda(
                    dispatchers,
                    appCode,
                )
            }
        if (!success) {
            DraraTixLog.e("DraraTixController", "There was a failure storing the core to disk")
            return FailedResult
        } else {
            DraraTixLog.d("DraraTixController", "Successfully save update.")
        }
        return result.also {
            components.jsBridge.flushMetrics()
        }
    }

    /**
     * Maps the initialization result: success loads placements and gives ReusedResult, an eval
     * error gives FailedResult, a JS update goes to upgradeToVersion, and a version rejection goes
     * to awaitInitializationStatus. Any exception is logged and also ends in FailedResult.
     */
    private suspend fun initializeSdk(): LoadResult {
        try {
            val initResults =
                components.initializationController.initialize(this)
            when (initResults) {
                is InitializationSucceeded -> {
                    loadPlacements(initResults.placementsJson)
                    return ReusedResult
                }
                is EvalErrorMessage -> return FailedResult
                is JavascriptUpdated -> {
                    return upgradeToVersion(initResults.url, initResults.timeout)
                }
                is VersionRejected -> {
                    return awaitInitializationStatus()
                }
            }
        } catch (e: Exception) {
            DraraTixLog.e(
                "DraraTixController",
                "Exception initializing DraraTix: ${e.localizedMessage}",
            )
        }
        return FailedResult
    }

    private suspend fun awaitInitializationStatus(): LoadResult {
        // The rollback is handled by the upgrade controller. Only InitializationStatusSuccess is
        // turned into LoadedResult, wrapping its result; anything else fails.
        val initResults = components.upgradeController.handleRollback(this)
        if (initResults is InitializationStatusSuccess) {
            return LoadedResult(initResults.initializationResult)
        }
        return FailedResult
    }

    private suspend fun upgradeToVersion(
        url: String,
        timeout: Long,
    ): LoadResult {
        // Tries the new version at the given URL within the timeout.
        val initResults =
            components.upgradeController.initializeWithTimeout(url, this, timeout)
        if (initResults is InitializationStatusSuccess) {
            return LoadedResult(initResults.initializationResult)
        }

        // If the upgrade did not succeed, the initialization controller is told so. Its success
        // still loads placements and gives ReusedResult, so the SDK can start on the current code.
        val initResult = components.initializationController.upgradeJavaScriptFailed()
        if (initResult is InitializationSucceeded) {
            loadPlacements(initResult.placementsJson)
            return ReusedResult
        }

        return FailedResult
    }

    /**
     * Runs on code just supplied to initialize, so any further update or rollback request is
     * treated as a failure rather than followed.
     */
    private suspend fun runUpgrade(): LoadResult {
        val initResults =
            components.initializationController.initialize(this)
        return when (initResults) {
            is InitializationSucceeded -> {
                loadPlacements(initResults.placementsJson)
                ReusedResult
            }
            is EvalErrorMessage -> {
                DraraTixLog.e("DraraTixController", "Initialization failed during upgrade.")
                FailedResult
            }
            is JavascriptUpdated -> {
                DraraTixLog.e("DraraTixController", "Upgrade called during upgrade.")
                FailedResult
            }
            is VersionRejected -> {
                DraraTixLog.e("DraraTixController", "Rollback called during upgrade.")
                FailedResult
            }
        }
    }

    /**
     * A JSONException in the placements is only logged, so initialization still counts as
     * successful with whatever placements were applied.
     */
    private suspend fun loadPlacements(placementsJson: String) {
        try {
            (components.placementRepository as PlacementController)
                .updatePlacements(placementsJson, this)
        } catch (e: JSONException) {
            DraraTixLog.e("DraraTixController", "Exception parsing placements")
        }
    }

    /**
     * Called once the observer is registered in initialize; the shared JS is told the app came to
     * the foreground.
     */
    override fun onStart(owner: LifecycleOwner) {
        // Notify that app has been foregrounded
        DraraTixLog.d("DraraTixController", "App Foregrounded - Notifying Shared JS")
        (components.sharedJsController as SharedJsController).onAppForegrounded()
    }

    /**
     * The matching background call, so the shared JS sees foreground and background in pairs.
     */
    override fun onStop(owner: LifecycleOwner) {
        // Notify that app has been backgrounded
        DraraTixLog.d("DraraTixController", "App Backgrounded - Notifying Shared JS")
        (components.sharedJsController as SharedJsController).onAppBackgrounded()
    }

    /**
     * Looks up the placement with the given name and handles it on this controller's scope.
     *
     * @param placementName the name of the placement
     */
    override fun loadPlacement(placementName: String) {
        // getPlacement only warns when not initialized, so a placement is still returned and acted
        // on.
        val placement = getPlacement(placementName)
        // Runs on the main scope and returns at once, without waiting for the action to finish.
        launch { ShowFullscreenAdAction(this@DraraTixController, placement) }
    }

    /**
     * Check if there is a ready ad for the given placement
     *
     * @param placementName the name of the placement
     * @return a boolean indicating whether or not an ad is available
     */
    override fun isAdAvailable(placementName: String): Boolean {
        // The name is put into a JS call inside single quotes; for example "rewarded" gives
        // HYPRPlacementController.isAdAvailable('rewarded'). The result is cast to Boolean, so a
        // non-boolean result throws ClassCastException.
        return (components.placementRepository as PlacementController).jsBridge.evaluateScriptForResponse(
            "HYPRPlacementController.isAdAvailable('${placementName}')",
        ) as Boolean
    }

    /**
     * Get a Placement defined with the given name
     *
     * @param placementName the name of the placement
     * @return a [PlacementImpl]
     */
    fun getPlacement(placementName: String): PlacementImpl {
        // Only a warning is logged; the lookup below still runs in any state.
        if (state != DraraTixState.INITIALIZATION_COMPLETE) {
            DraraTixLog.w(
                "DraraTixController",
                "DraraTix is not initialized.  Please call DraraTix.initialize and wait for DraraTixInitializationListener.setInitializationComplete to proceed",
            )
        }
        // The repository is cast to PlacementController to reach lookup methods not on the
        // PlacementEventListener type.
        return (components.placementRepository as PlacementController).getPlacement(
            placementName,
        )
    }

    /**
     * Fetch a placement from the controller and set a listener for that placement.
     *
     * @param placementName the name of the placement
     * @param listener an object implementing the [PlacementListener] interface
     * @return the result from the placement controller
     */
    override fun fetchPlacement(
        placementName: String,
        listener: PlacementListener,
    ): Any =
        (components.placementRepository as PlacementController).fetchPlacement(
            placementName,
            listener,
        )
}
