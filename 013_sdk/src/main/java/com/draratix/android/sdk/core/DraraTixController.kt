/*
 * Wraps one application module, built from the app context and distributor id, and passes its
 * placement, bidding and lifecycle calls on to that module's collaborators. initializeCore drives
 * startup in order: it sets up storage, evaluates the shared JS in the engine's context and
 * persists the distributor id on the main thread. It then fetches the GAID and runs either the
 * initialize path or the upgrade path. Progress is kept in state, which getPlacement checks before
 * it hands out placements. Once initialization has not failed, the controller observes the process
 * lifecycle to forward foreground and background events, and release undoes that registration and
 * closes the JS engine.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.api.data.RequiredInfo
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.draratix.android.sdk.activity.ActivityResultParams
import com.draratix.android.sdk.activity.ImageCacheLaunchParams
import com.draratix.android.sdk.analytics.AnalyticsSender
import com.draratix.android.sdk.analytics.CecErrorReporter
import com.draratix.android.sdk.analytics.GaidFetchCoroutine
import com.draratix.android.sdk.analytics.ParameterControllerImpl
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.api.data.AdUnit
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.audio.SharedAudioManager
import com.draratix.android.sdk.bidding.BiddingController
import com.draratix.android.sdk.consent.ConsentController
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.fullscreen.FullscreenEventPublisher
import com.draratix.android.sdk.initialization.InitOutcome
import com.draratix.android.sdk.initialization.InitSuccess
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.InitializationFailed
import com.draratix.android.sdk.initialization.InitializationSucceeded
import com.draratix.android.sdk.initialization.JavascriptUpdated
import com.draratix.android.sdk.initialization.UpdateController
import com.draratix.android.sdk.initialization.UpdateSuccess
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.om.OmController
import com.draratix.android.sdk.placement.AdStateListener
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementImpl
import com.draratix.android.sdk.placement.PlacementLoader
import com.draratix.android.sdk.powersavemode.PowerSaveObserver
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.DefaultPresentationController
import com.draratix.android.sdk.presentation.ViewModelBridge
import com.draratix.android.sdk.presentation.PresentationMarker
import com.draratix.android.sdk.preferences.SharedDataController
import com.draratix.android.sdk.utility.AdSessionStore
import com.draratix.android.sdk.utility.ImageMemoryCache
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webview.DraraTixWebViewFactory
import java.io.FileNotFoundException
import java.util.ArrayList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import java.lang.ref.WeakReference

/**
 * Serves as placement loader, bidding controller, coroutine scope and process lifecycle observer
 * at once, so the module's collaborators can be handed this one object as their controller.
 */
internal class DraraTixController(context: Context, distributorId: String) :
    PlacementLoader,
    BiddingController,
    CoroutineScope,
    DefaultLifecycleObserver
{
    // Assigned only in initializeCore, from the given script or the stored one; reading it before
    // that throws UninitializedPropertyAccessException.
    private lateinit var coreJS: String
    // Built once in init and never replaced, so every getter below returns the same collaborator
    // for the life of this controller.
    val applicationModule: ApplicationModule
    val biddingService: BiddingController
    private val scope: CoroutineScope
    var retryCount: Int? = null
    /** Where shared links go; the script sets it during initialization. */
    var sharingEndpoint: String? = null
    // A new instance is created on each initializeCore call; reading it before the first call
    // throws UninitializedPropertyAccessException.
    lateinit var activityResultListener: DefaultPresentationController

    // Starts at NOT_INITIALIZED and changes only through updateState, which does not check the
    // order of transitions.
    var state: DraraTixState = DraraTixState.NOT_INITIALIZED

    private val pendingRequests = ArrayList<suspend () -> Unit>()

    /** The SDK's open screens, held weakly, that can be asked to close (onCloseRequested). */
    val activityListeners = ArrayList<WeakReference<DraraTixActivityListener>>()

    // The module gets the application context, not the caller's, so it does not hold on to an
    // activity that may be destroyed.
    init {
        val module = DefaultApplicationModule(context.applicationContext, distributorId)
        applicationModule = module
        biddingService = module.biddingController
        scope = module.scope
    }

    // The scope comes from the module, so coroutines started with launch here, as in showAd, run
    // in and are cancelled with the module's scope.
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    fun getDispatchers(): StorageHelper {
        return applicationModule.storageHelper
    }
    fun getContext(): Context = applicationModule.context
    fun getAudioController(): SharedAudioManager
            = applicationModule.audioManager

    fun getJsEngine(): AppLifecycleHandler = applicationModule.appLifecycleController

    fun getJsInterpreter(): JavaScriptEngine = applicationModule.jsEngine

    fun getNetworkController(): NetworkController = applicationModule.networkController

    fun getPlacementController(): AdStateListener = applicationModule.placementController

    fun getPresentationManager(): PresentationMarker = applicationModule.presenterFactory

    fun getWebViewManager(): DraraTixWebViewFactory = applicationModule.webViewFactory

    fun getUtilityManager(): AdSessionStore = applicationModule.storePictureManager

    fun getOpenMeasurement(): OmController? = applicationModule.omManager

    fun getInitializationRepository(): UpdateController = applicationModule.updateController

    fun getAnalyticsReporter(): CecErrorReporter = applicationModule.errorCaptureController

    fun getAnalyticsSender(): AnalyticsSender = applicationModule.eventController

    fun getAnalyticsHub(): ParameterControllerImpl = applicationModule.parameterController

    fun getCoroutineScope(): CoroutineScope = applicationModule.scope

    fun getImageCacheManager(): ImageMemoryCache = applicationModule.imageCacheManager

    fun getInitializationController(): InitializationController = applicationModule.initializationController

    fun getConsentManager(): ConsentController = applicationModule.consentController
  
    fun getDistributorId(): String = applicationModule.distributorId

    fun getPreferencesManager(): SharedDataController = applicationModule.preferenceController

    fun getPowerSaveModeManager(): PowerSaveObserver = applicationModule.powerSaveModeListener

    // Both bidding members forward to the module's bidding controller unchanged.
    override fun getSessionToken(): String = biddingService.getSessionToken()

    override suspend fun loadBid(placementName: String, bidResponse: String) =
        biddingService.loadBid(placementName, bidResponse)

    // Replaces the module's OM controller, which getOpenMeasurement then returns; until this is
    // called that getter may return null.
    fun setOpenMeasurement(openMeasurement: OmController) {
        applicationModule.omManager = openMeasurement
    }

    fun createActivityPresenter(
        activityResultListener: ActivityResultListener,
        imageCacheManager: ImageMemoryCache,
        uiComponents: UiComponents,
        requiredInformation: List<RequiredInfo>
    ): ImageCacheLaunchParams {
        return applicationModule.createRequiredInfoActivityController(
            activityResultListener,
            imageCacheManager,
            uiComponents,
            requiredInformation
        )
    }

    fun createActivityHandler(
        activityResultListener: ActivityResultListener,
        uiComponents: UiComponents
    ): ActivityResultParams {
        return applicationModule.createActivityController(activityResultListener, uiComponents
        )
    }

    // The applicationModule parameter hides the property of the same name, so
    // this.applicationModule does the creating while the parameter is passed through as an
    // argument.
    fun createAdActivity(
        applicationModule: ApplicationModule,
        ad: AdUnit,
        activityResultListener: DefaultPresentationController,
        eventPublisher: ViewModelBridge,
        fullScreenSharedConnector: FullscreenEventPublisher
    ): ApplicationModuleDelegate {
        return this.applicationModule.createFullScreenActivityController(
            applicationModule,
            ad,
            activityResultListener,
            eventPublisher,
            fullScreenSharedConnector
        )
    }

    // Only called after initializeCore has registered this controller with ProcessLifecycleOwner,
    // which happens only when initialization did not fail.
    override fun onStart(owner: LifecycleOwner) {
        DraraTixLog.d("DraraTixController", "App Foregrounded - Notifying Shared JS")

        applicationModule.appLifecycleController.onAppForegrounded()
    }

    override fun onStop(owner: LifecycleOwner) {
        DraraTixLog.d("DraraTixController", "App Backgrounded - Notifying Shared JS")

        applicationModule.appLifecycleController.onAppBackgrounded()
    }

    // getPlacement runs synchronously and only warns when the SDK is not ready; showing then runs
    // in a coroutine, so this call returns before the ad is shown.
    override fun showAd(placementName: String) {
        val placement = getPlacement(placementName)

        launch {
            showFullscreenAd(placement)
        }
    }

    // The placement name is put between single quotes into a JS call that is evaluated
    // synchronously; the result is cast to Boolean, so a non-Boolean result throws
    // ClassCastException.
    override fun isAdAvailable(placementName: String): Boolean {
        return applicationModule.placementController.run {
            jsEngine.evaluateScriptForResponse("HYPRPlacementController.isAdAvailable('$placementName')") as Boolean
        }
    }

    override suspend fun loadAd(placementName: String): Boolean {
        return applicationModule.placementController.loadAd(
            placementName
        )
    }

    // The arguments are swapped on the way, since loadBid takes the placement name first and the
    // bid response second.
    override suspend fun loadAd(placementBidResponse: String, placementName: String): Boolean =
        loadBid(placementName, placementBidResponse)

    // Maps the outcome of initialize: an update leads to performUpgrade, InitSuccess leads to a
    // rollback check, InitializationSucceeded loads placements and gives LoadFallback, and
    // anything else gives LoadFailure. Any exception is logged and turned into LoadFailure, so
    // callers never see it thrown.
    suspend fun initializeSdk(): InitOutcome {
        return try {
            when (val initOutcome = applicationModule.initializationController.initialize(this)) {
                is JavascriptUpdated -> performUpgrade(initOutcome.coreJSURL, initOutcome.coreJSVersion.toLong())
                is InitSuccess -> fetchInitializationStatus()
                is InitializationSucceeded -> {
                    loadPlacements(initOutcome.placementJSON)
                    // Returned even when the placement JSON failed to parse, because
                    // loadPlacements swallows JSONException.
                    LoadFallback
                }
                is InitializationFailed -> LoadFailure
                else -> LoadFailure
            }
        } catch (e: Exception) {
            DraraTixLog.e("DraraTixController", "Exception initializing DraraTix: ${e.localizedMessage}")
            LoadFailure
        }
    }

    // LoadSuccess carries the controller from the rollback result, which may be a different
    // instance from this one.
    suspend fun fetchInitializationStatus(): InitOutcome {
        val updateStatus = applicationModule.updateController.handleRollback(this)
        return if (updateStatus is UpdateSuccess) {
            LoadSuccess(updateStatus.draraTixController)
        } else {
            LoadFailure
        }
    }

    // For example, an update to version 5 that fails to initialize falls back: the initialization
    // controller is told the upgrade failed, and only an InitializationSucceeded answer lets its
    // placements load, with LoadFallback as the result.
    suspend fun performUpgrade(coreJSURL: String, coreJSVersion: Long): InitOutcome {
        val updateStatus = applicationModule.updateController.initializeWithTimeout(coreJSURL, this, coreJSVersion)
        if (updateStatus is UpdateSuccess) {
            return LoadSuccess(updateStatus.draraTixController)
        }

        // The upgrade failed; the initialization controller answers with the state to continue from
        val initOutcome = applicationModule.initializationController.javascriptUpgradeFailed("Could not go to the new version")
        if (initOutcome !is InitializationSucceeded) {
            return LoadFailure
        }
        loadPlacements(initOutcome.placementJSON)
        return LoadFallback
    }

    // Only JSONException is caught and logged; any other exception from the placement controller
    // reaches the caller.
    suspend fun loadPlacements(placementJSON: String) {
        try {
            applicationModule.placementController.loadPlacements(placementJSON, this)
        } catch (e: JSONException) {
            DraraTixLog.e("DraraTixController", "Exception parsing placements")
        }
    }

    /**
     * Frees this controller before another replaces it: it stops observing the app's lifecycle
     * and closes its JS engine.
     */
    fun release(context: Context) {
        // Lifecycle observers are added and removed on the main thread, as initializeCore does
        // with withContext, so this method is meant to be called from the main thread.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        applicationModule.jsEngine.close()
    }

    // Logs the old and new values before assigning, so every transition shows up in the log.
    fun updateState(newState: DraraTixState) {
        DraraTixLog.d("DraraTixController", "Initialization Status transitioning from $state to $newState")

        state = newState
    }

    /**
     * Loads the given shared JS, or the stored one when none is given, and then initializes or upgrades the SDK.
     * A given shared JS is written to storage once it was loaded successfully.
     */
    suspend fun initializeCore(sharedJavaScript: String?): InitOutcome {
        // Setting INITIALIZING first makes getPlacement warn for as long as startup runs.
        updateState(DraraTixState.INITIALIZING)
        activityResultListener = DefaultPresentationController(
            applicationModule,
            applicationModule.errorCaptureController,
            applicationModule.context,
            applicationModule.jsEngine,
            this,
            applicationModule.scope
        )
        // Storage is set up before readCoreJS and writeCoreJS use it further down.
        applicationModule.storageHelper.setUp()

        try {
            // A null argument means the stored script is used. Only FileNotFoundException is
            // caught here, and it marks initialization as failed.
            coreJS = sharedJavaScript ?: applicationModule.storageHelper.readCoreJS()
        } catch (e: FileNotFoundException) {
            DraraTixLog.e("DraraTixController", "Failed to find file exception: ${e.localizedMessage}")
            updateState(DraraTixState.INITIALIZATION_FAILED)
            return LoadFailure
        }

        val jsInterpreter = applicationModule.jsEngine
        val quackContext = jsInterpreter.quackContext
        // Without a JS context the script cannot be evaluated, so startup stops with LoadFailure
        // before anything is evaluated.
        if (quackContext == null) {
            DraraTixLog.e("QuickJSEngine", "There was an error creating the JS Interpreter")
            DraraTixLog.e("DraraTixController", "There was a failure loading the shared JS")
            updateState(DraraTixState.INITIALIZATION_FAILED)
            return LoadFailure
        }
        try {
            quackContext.evaluate(coreJS)
        } catch (e: Exception) {
            DraraTixLog.e("Error loading shared code", e)
            // Each waiting engine listener gets InitializationFailed, with the exception's message
            // or, if there is none, the stack trace array's string.
            jsInterpreter.listeners.forEach {
                it.complete(InitializationFailed(e.localizedMessage ?: e.stackTrace.toString()))
            }
            DraraTixLog.e("DraraTixController", "There was a failure loading the shared JS")
            updateState(DraraTixState.INITIALIZATION_FAILED)
            return LoadFailure
        }

        DraraTixLog.d("DraraTixController", "Shared JS successfully loaded")
        // persistDistributorId runs on the main dispatcher, and this coroutine waits until it
        // returns.
        withContext(Dispatchers.Main) {
            persistDistributorId()
        }

        GaidFetchCoroutine(applicationModule.parameterController, applicationModule.context).fetchGaid()

        // A supplied script takes the upgrade path, which accepts only InitializationSucceeded;
        // the stored script takes initializeSdk, which also handles updates and rollbacks.
        val initOutcome = if (sharedJavaScript != null) upgrade() else initializeSdk()
        // Only LoadFailure counts as failure, so LoadFallback and LoadSuccess both lead to
        // INITIALIZATION_COMPLETE.
        if (initOutcome is LoadFailure) {
            updateState(DraraTixState.INITIALIZATION_FAILED)
            return initOutcome
        }

        updateState(DraraTixState.INITIALIZATION_COMPLETE)
        // Registering on the main thread matches what Lifecycle requires of addObserver; from here
        // on onStart and onStop forward app visibility.
        withContext(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@DraraTixController)
        }
        DraraTixLog.d("DraraTixController", "Global Lifecycle Observer registered successfully.")

        // The stored script was just read from disk, so it is not written back.
        if (sharedJavaScript == null) {
            return initOutcome
        }

        DraraTixLog.d("DraraTixController", "writeCoreJSToFile")
        // The new script is written only after it has evaluated and initialized, so a failing
        // script never replaces the stored one. If the write fails, LoadFailure is returned
        // although state is already INITIALIZATION_COMPLETE and the observer is registered.
        if (!applicationModule.storageHelper.writeCoreJS(sharedJavaScript)) {
            DraraTixLog.e("DraraTixController", "There was a failure storing the core to disk")
            return LoadFailure
        }
        DraraTixLog.d("DraraTixController", "Successfully save update.")
        return initOutcome
    }

    internal suspend fun upgrade(): InitOutcome {
        // JavascriptUpdated and InitSuccess are treated as failures here, so a newly supplied
        // script cannot start a further update or a rollback.
        when(val initOutcome = applicationModule.initializationController.initialize(this)) {
            is JavascriptUpdated -> {
                DraraTixLog.e("DraraTixController", "Upgrade called during upgrade.")
                return LoadFailure
            }
            is InitSuccess -> {
                DraraTixLog.e("DraraTixController", "Rollback called during upgrade.")
                return LoadFailure
            }
            is InitializationSucceeded -> {
                loadPlacements(initOutcome.placementJSON)
                return LoadFallback
            }
            is InitializationFailed -> {
                DraraTixLog.e("DraraTixController", "Initialization failed during upgrade.")
                return LoadFailure
            }
            else -> return LoadFailure
        }
    }

    // Does not block when initialization is incomplete; it logs a warning and still asks the
    // placement controller for the placement.
    fun getPlacement(placementName: String): PlacementImpl {
        if (state != DraraTixState.INITIALIZATION_COMPLETE) {
            DraraTixLog.w("DraraTixController", "DraraTix is not initialized.  Please call DraraTix.initialize and wait for DraraTixInitializationListener.setInitializationComplete to proceed")
        }
        return applicationModule.placementController.getPlacement(placementName)
    }
}
