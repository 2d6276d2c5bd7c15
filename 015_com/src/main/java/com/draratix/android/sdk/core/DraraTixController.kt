/*
 * Starts the SDK by running its core JavaScript in a WebView and finishing setup through callbacks
 * from the initialization, placement and presentation layers. The script is either supplied to
 * initialize, read from a stored copy on the single disk-IO thread, or read from the bundled
 * asset. Once the page finishes loading, caches are cleared if the ids or the VAST cache version
 * changed, the cache journal is loaded, the ids are saved and the initialization controller
 * starts. Its initializationComplete or initializationFailed callback then finishes placements,
 * presentation and dependency registration, or reports failure. A set HyprMXJSUpdateListener marks
 * an upgrade run: on success the new script is written to disk, and on failure only that listener
 * hears about it.
 */
package com.draratix.android.sdk.core

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.analytics.ClientErrorControllerIf
import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.api.data.AssetCacheEntity
import com.draratix.android.sdk.api.data.OfferCacheEntity
import com.draratix.android.sdk.consent.ConsentController
import com.draratix.android.sdk.consent.ConsentControllerIf
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.InitializationControllerIf
import com.draratix.android.sdk.initialization.InitializationDelegator
import com.draratix.android.sdk.model.PlatformData
import com.draratix.android.sdk.model.PreloadedMraidData
import com.draratix.android.sdk.model.PreloadedVastData
import com.draratix.android.sdk.model.QueryParameters
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementController
import com.draratix.android.sdk.placement.PlacementImpl
import com.draratix.android.sdk.preferences.LocalStorageController
import com.draratix.android.sdk.preferences.PreferencesController
import com.draratix.android.sdk.preferences.PreferencesControllerIf
import com.draratix.android.sdk.preload.CacheController
import com.draratix.android.sdk.preload.CacheControllerIf
import com.draratix.android.sdk.preload.MraidController
import com.draratix.android.sdk.preload.PreloadController
import com.draratix.android.sdk.presentation.PresentationController
import com.draratix.android.sdk.presentation.PresentationControllerIf
import com.draratix.android.sdk.utility.BaseThreadPoolExecutor
import com.draratix.android.sdk.utility.CacheSerializer
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ImageCacheManager
import com.draratix.android.sdk.utility.Utils
import java.io.FileNotFoundException
import java.util.concurrent.Callable
import java.util.concurrent.Future
import org.json.JSONException

/**
 * A class to control the DraraTix SDK
 */
class DraraTixController(
        val applicationContext: Context,
        val distributorId: String,
        val userId: String,
        val webView: WebView = WebView(applicationContext),
        val platformData: PlatformData = PlatformData(applicationContext, distributorId, userId),
        val errorCaptureController: ClientErrorControllerIf =
                ClientErrorController(parameterCollector = platformData, webView = webView),
        val cacheController: CacheControllerIf = CacheController(
                Handler(Looper.getMainLooper()),
                CacheSerializer(
                        OfferCacheEntity::class.java, applicationContext, "draratix_cache_journal_internal_vast"
                ),
                CacheSerializer(
                        AssetCacheEntity::class.java, applicationContext, "draratix_cache_journal_internal_asset"
                ),
                errorCaptureController, applicationContext
        ),
        val preloadedVastData: PreloadedVastData = PreloadedVastData(cacheController),
        val initializationController: InitializationControllerIf =
                InitializationController(webView, platformData),
        val mraidController: MraidController =
            MraidController(applicationContext, parameterCollector = QueryParameters(platformData)),
        val preferencessController: PreferencesControllerIf = PreferencesController(applicationContext, webView),
        val consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN,
        val consentController: ConsentControllerIf = ConsentController(webView, consentStatus),
        val storageHelper: StorageHelper = StorageHelper(applicationContext),
        val localStorageController: LocalStorageController = LocalStorageController(applicationContext, webView),
        val preloadedMraidData: PreloadedMraidData =  PreloadedMraidData(mraidController),
        val eventController: EventController = EventController(webView, platformData, errorCaptureController),
        val placementController: PlacementController = PlacementController(
                webView,
                QueryParameters(platformData, preloadedVastData, preloadedMraidData)
        ),
        val imageCacheManager: ImageCacheManager = ImageCacheManager(applicationContext),
        val preloadController: PreloadController =
                PreloadController(webView, cacheController, mraidController, imageCacheManager)
) : InitializationDelegator, PlacementImpl.PlacementDelegator, PresentationController.PresentationDelegator {

    // Callback for an upgrade run. updateComplete fires only after the new core JS has been
    // written to disk in initializationComplete, and updateFailed is called from
    // initializationFailed in place of the normal listener.
    interface HyprMXJSUpdateListener {
        fun updateComplete()
        fun updateFailed()
    }

    companion object {
        const val DRARATIX_PREFS_INTERNAL = "draratix_prefs_internal"
        const val PREF_DISTRIBUTOR_ID = "distributor_id"
        const val PREF_USER_ID = "user_id"
        /**
         * The stored value is compared with DRARATIX_VAST_CACHE_VERSION on every page load, so
         * raising the constant clears the cache once on the next start.
         */
        const val PREF_VAST_CACHE_VERSION = "vast_cache_version"
        const val DRARATIX_VAST_CACHE_VERSION = 2

        /**
         * Single-thread executor for reading, writing and deleting the core JS file on disk
         */
        val EXECUTOR_FOR_DISK_IO: BaseThreadPoolExecutor = BaseThreadPoolExecutor
                .newFixedThreadPool("storage_helper_disk_io_thread", 1)
    }

    // Both are lateinit and assigned in initialize; showAd, initializationComplete and the write
    // in initializationComplete throw if reached before initialize assigns them.
    lateinit var presentationController: PresentationControllerIf
    lateinit var coreJS: String

    // Both listeners are single-use: each is set to null after it fires so a later callback cannot
    // notify it twice.
    internal var initializationListener: DraraTixIf.DraraTixInitializationListener? = null
    internal var hyprMXJSUpdateListener: HyprMXJSUpdateListener? = null
    // These futures are held only for the blocking get that immediately follows each submit on
    // EXECUTOR_FOR_DISK_IO.
    private lateinit var booleanFutureWriteSharedJSToDisk: Future<Boolean>
    private lateinit var booleanFutureDeleteSharedJSFromDisk: Future<Boolean>
    private lateinit var stringFutureReadSharedJSFromDisk: Future<String>

    // Changed only through transitionInitializationState: initialize moves to INITIALIZING, then a
    // completion sets INITIALIZATION_COMPLETE or a non-upgrade failure sets INITIALIZATION_FAILED;
    // an upgrade failure leaves it unchanged.
    var initializationState: DraraTixState = DraraTixState.NOT_INITIALIZED
        private set

    // Without a stored file the bundled asset is read on the calling thread. Otherwise the read
    // runs on the single disk thread and the caller blocks on get, falling back to the asset when
    // readCoreJSFile returns null.
    private fun loadCoreJs(): String {
        val jsFile = "sdk_core.min.js"
        if (!storageHelper.isCoreJSFileExist()) {
            DraraTixLog.d("using default core js")
            return applicationContext.assets.open(jsFile).bufferedReader().use { it.readText() }
        } else {
            stringFutureReadSharedJSFromDisk = EXECUTOR_FOR_DISK_IO.submit<String> {
                storageHelper.readCoreJSFile() ?: run {
                    DraraTixLog.w("Failed to read core js from disk. Using default core js.")
                    applicationContext.assets.open(jsFile).bufferedReader().use { it.readText() }
                }
            }
            return stringFutureReadSharedJSFromDisk.get()
        }
    }

    // Resetting here drops any dependencies registered by an earlier controller; they are
    // registered again only when this one reaches injectDependencies.
    init {
        DependencyHolder.reset()
        DependencyHolder.setAppContext(applicationContext)
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun initialize(
            initializationListener: DraraTixIf.DraraTixInitializationListener?,
            presentationController: PresentationControllerIf = PresentationController(
                    webView, this, clientErrorController = errorCaptureController
            ),
            newCoreJS: String? = null,
            jsUpgradeTimeout: Int? = null,
            hyprMXJSUpdateListener: HyprMXJSUpdateListener? = null
    ) {

        // The state becomes INITIALIZING first, so a ReferenceError logged while the page loads is
        // routed by handleJSError to initialization failure.
        transitionInitializationState(DraraTixState.INITIALIZING)
        this.presentationController = presentationController
        this.initializationListener = initializationListener
        this.hyprMXJSUpdateListener = hyprMXJSUpdateListener

        // A supplied newCoreJS skips both the disk read and the asset read.
        try {
            coreJS = newCoreJS ?: loadCoreJs()
        } catch (ex: FileNotFoundException) {
            // On a missing script the WebView is never loaded; the run ends as failed, or as
            // updateFailed when an upgrade listener is set.
            initializationFailed("Shared js file not found")
            return
        }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.allowFileAccessFromFileURLs = false
        // Runs once the core JS page has loaded
        val onPageLoaded = {
            deleteCacheIfDistIdOrUserIdChanged(distributorId, userId)
            deleteCacheIfVastCacheVersionUpdated()
            initCache(applicationContext) {
                // The ids are saved only after the cache journal has loaded and before the
                // initialization controller starts, so initialization begins with the ids
                // persisted.
                saveInitializationData(distributorId, userId)
                initializationController.initialize(this, jsUpgradeTimeout)
            }
        }
        // Hooking onPageFinished defers the cache checks and initialization start until the page
        // with the embedded script has loaded.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                onPageLoaded()
            }
        }

        // Logs the entire script text at debug level.
        DraraTixLog.d("share js: $coreJS")

        val html = """
            <!DOCTYPE html>
            <html lang="en">
            <head>
                <meta charset="UTF-8">
            </head>
            <body>
            <script>$coreJS</script>
            </body>
            </html>
            """

        // Every console message is passed to handleJSError, which acts only on uncaught
        // ReferenceErrors.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                consoleMessage?.message()?.let { handleJSError(it) }
                return super.onConsoleMessage(consoleMessage)
            }
        }
        webView.loadDataWithBaseURL("file://", html, "text/html", "UTF-8", null)
    }

    // isInitialized only logs a warning when setup is incomplete; its result is not checked and
    // the lookup runs either way.
    override fun getPlacement(placementName: String): Placement {
        isInitialized()
        return placementController.getPlacement(placementName)
    }

    /**
     * Called when initialization is complete
     */
    override fun initializationComplete(placementsJsonString: String) {
        // Only upgrade runs persist coreJS. The write runs on the disk thread and this call blocks
        // until it finishes; a false result goes to initializationFailed, which notifies
        // updateFailed and returns while the state stays INITIALIZING.
        if (hyprMXJSUpdateListener != null) {
            booleanFutureWriteSharedJSToDisk = EXECUTOR_FOR_DISK_IO.submit(Callable {
                storageHelper.writeToCoreJSFile(coreJS)
            })
            if (!booleanFutureWriteSharedJSToDisk.get()) {
                initializationFailed("Initialization failed with writing new js to internal storage.")
                return
            }
            // Clearing the listener here means a JSONException below takes the normal failure path
            // and sets INITIALIZATION_FAILED.
            hyprMXJSUpdateListener!!.updateComplete()
            hyprMXJSUpdateListener = null
        }

        // Placements are built from the JSON before presentation starts; a JSONException from
        // either fails initialization before any dependencies are registered.
        try {
            placementController.initializePlacements(placementsJsonString, this)
            presentationController.initialize()
        } catch (ex: JSONException) {
            initializationFailed(ex.toString())
            return
        }

        // Dependencies are registered before the state becomes complete and before the listener
        // fires, so code reacting to initializationComplete can find them in DependencyHolder.
        injectDependencies()

        transitionInitializationState(DraraTixState.INITIALIZATION_COMPLETE)
        initializationListener?.initializationComplete()
        initializationListener = null
    }

    /**
     * Called when initialization failed
     */
    override fun initializationFailed(reason: String) {
        // On an upgrade run only updateFailed fires: the state and initializationListener are left
        // untouched and this controller sends the normal listener nothing.
        if (hyprMXJSUpdateListener != null) {
            hyprMXJSUpdateListener?.updateFailed()
            hyprMXJSUpdateListener = null
            return
        }
        transitionInitializationState(DraraTixState.INITIALIZATION_FAILED)
        initializationListener?.initializationFailed()
        initializationListener = null
    }

    override fun showAd(placementName: String) {
        // The cast throws ClassCastException if placementController returns a Placement that is
        // not a PlacementImpl.
        val placement: PlacementImpl = getPlacement(placementName) as PlacementImpl

        presentationController.showAd(placement)
    }

    override fun loadAd(placementName: String) {
        placementController.loadAd(placementName)
    }

    // These four endpoint callbacks only forward each value to eventController, either through a
    // setter or by assigning its property.
    override fun onSharingEndpointReceived(sharingEndpoint: String) {
        eventController.setSharingEndpoint(sharingEndpoint)
    }

    override fun onCompletionEndpointReceived(completionEndpoint: String) {
        eventController.setCompletionEndpoint(completionEndpoint)
    }

    override fun onDurationUpdateEndpointReceived(durationUpdateEndpoint: String) {
        eventController.durationUpdateEndpoint = durationUpdateEndpoint
    }

    override fun onWebTrafficVisitEndpointReceived(webTrafficVisitEndpoint: String) {
        eventController.webTrafficVisitEndpoint = webTrafficVisitEndpoint
    }

    /**
     * Re-initializes the SDK with the new javascript.
     */
    override fun onUpdateJavascript(newCoreJS: String, timeout: Int) {
        // Passes this controller's initializationListener and consentStatus on, so the new run can
        // report to the same listener; the listener is already null if this controller has
        // reported completion.
        DraraTix.initializeWithNewJavascript(
                applicationContext, distributorId, userId,
                initializationListener, timeout, newCoreJS, consentStatus
        )
    }

    /**
     * Deletes the stored core JS and re-initializes with the default one.  If this fails,
     * the error is reported and initialization fails.
     */
    override fun sharedJSRollback() {
        DraraTixLog.v("Received SDK Rollback Message.")

        // Make sure we don't have a temp DraraTixController being used for JS upgrade
        if (DraraTix.tempDraraTixController != null) {
            // RollBack requested against upgrade
            errorCaptureController.sendClientError(
                    DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                    "Rollback requested against upgrade",
                    3
            )
            initializationFailed("JS upgrade in progress.")
            return
        }

        // The delete runs on the single disk thread and the caller blocks for its result, so it is
        // ordered with any pending read or write of the same file.
        booleanFutureDeleteSharedJSFromDisk = EXECUTOR_FOR_DISK_IO.submit(Callable {
            storageHelper.deleteCoreJSFile()
        })

        if (booleanFutureDeleteSharedJSFromDisk.get()) {
            // After a successful delete, re-initialization is handed to DraraTix with the same
            // ids, consent status and listener.
            DraraTix.sharedJSRollback(
                applicationContext, distributorId, userId, consentStatus, initializationListener
            )
            return
        }

        // RollBack requested against base SDK
        errorCaptureController.sendClientError(
                DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                "Rollback requested against base SDK",
                3
        )
        // Reached only when the delete returned false.
        initializationFailed("Failed to initialize with default js.")
    }

    /**
     * Registers this controller's dependencies with the DependencyHolder
     */
    internal fun injectDependencies() {
        // Publishes this controller's collaborators and ids globally; it is called from
        // initializationComplete once placements and presentation are set up.
        DependencyHolder.setEventController(eventController)
        DependencyHolder.setClientErrorController(errorCaptureController)
        DependencyHolder.setCacheManager(cacheController)
        DependencyHolder.setMraidPreloadManager(mraidController)
        DependencyHolder.setUserId(userId)
        DependencyHolder.setDistributorId(distributorId)
        DependencyHolder.setPlatformData(platformData)
        DependencyHolder.setPreloadedData(preloadedVastData)
        DependencyHolder.setImageCacheManager(imageCacheManager)
    }

    /**
     * Returns true if the SDK is fully initialized to safely make API calls
     * Logs a warning message if it isn't
     *
     */
    fun isInitialized(): Boolean {
        // Only INITIALIZATION_COMPLETE counts; NOT_INITIALIZED, INITIALIZING and
        // INITIALIZATION_FAILED all log and return false.
        if (initializationState != DraraTixState.INITIALIZATION_COMPLETE) {
            DraraTixLog.w(
                    "DraraTix is not initialized.  " +
                            "Please call DraraTix.initialize and wait for DraraTixInitializationListener.initializationComplete to proceed"
            )
            return false
        }

        return true
    }

    internal fun handleJSError(jsLog: String) {
        // Only messages containing the exact text "Uncaught ReferenceError:" are handled; any
        // other console output is ignored.
        if (jsLog.contains("Uncaught ReferenceError:")) {
            val errorMessage = "Core threw Uncaught ReferenceError error."
            // While initializing, the failure is handed to initializationController rather than to
            // this class's initializationFailed directly.
            if (initializationState == DraraTixState.INITIALIZING) {
                // This is for initialization JS error
                initializationController.initializationFailed(errorMessage)
            }
            DraraTixLog.e(errorMessage)

            // Log to client error endpoint
            errorCaptureController.sendClientError(
                    DraraTixErrorType.HYPRErrorCollectionTypeJavaScriptEvaluation,
                    jsLog.substring(0, minOf(jsLog.length, 800)),
                    4
            )
        }
    }

    private fun transitionInitializationState(newState: DraraTixState) {
        DraraTixLog.d("Initialization Status transitioning from $initializationState to $newState")
        initializationState = newState
    }

    /**
     * Used when shared JS has a failure on initialize.
     *
     */
    internal fun javascriptUpdateFailed() {
        // Reports the failure through initializationController with a fixed reason and does not
        // change state here.
        initializationController.javascriptUpgradeFailed("Upgrade failed.")
    }

    internal fun setConsentStatus(consentStatus: ConsentStatus) {
        consentController.setConsent(consentStatus)
    }

    // Must be called on the main thread; onComplete runs only after the cache journal has finished
    // loading from disk.
    private fun initCache(context: Context, onComplete: () -> Unit) {
        Utils.assertRunningOnMainThread()
        cacheController.loadCacheJournalFromDisk(context, object : CacheControllerIf.CacheLoadListener {
            override fun onCacheLoaded() {
                onComplete()
            }
        })
    }

    // On first run both saved values are null and differ from any id, so the cache is cleared and
    // the ids are stored. For example, a saved user id "a" and a new "b" also clear the cache.
    private fun deleteCacheIfDistIdOrUserIdChanged(distributorId: String, userId: String) {
        val sharedPreferences = applicationContext.getSharedPreferences(DRARATIX_PREFS_INTERNAL, Context.MODE_PRIVATE)
        val savedDistributorId = sharedPreferences.getString(PREF_DISTRIBUTOR_ID, null)
        val savedUserId = sharedPreferences.getString(PREF_USER_ID, null)
        if (distributorId != savedDistributorId || userId != savedUserId) {
            DraraTixLog.d("Clearing cache because distributor id or user id was changed.")
            cacheController.clearCache(applicationContext)
            sharedPreferences.edit()
                    .putString(PREF_DISTRIBUTOR_ID, distributorId)
                    .putString(PREF_USER_ID, userId)
                    .apply()
        }
    }

    // A missing value reads as 0, so the first run clears the cache. A saved 1 against the current
    // 2 clears and stores 2, after which later starts find the values equal and leave the cache
    // alone.
    private fun deleteCacheIfVastCacheVersionUpdated() {
        val sharedPreferences = applicationContext.getSharedPreferences(DRARATIX_PREFS_INTERNAL, Context.MODE_PRIVATE)
        val savedVersion = sharedPreferences.getInt(PREF_VAST_CACHE_VERSION, 0)
        DraraTixLog.d("Saved DRARATIX_VAST_CACHE_VERSION: $savedVersion")
        DraraTixLog.d("Current DRARATIX_VAST_CACHE_VERSION: $DRARATIX_VAST_CACHE_VERSION")
        if (savedVersion != DRARATIX_VAST_CACHE_VERSION) {
            cacheController.clearCache(applicationContext)
            sharedPreferences.edit().putInt(PREF_VAST_CACHE_VERSION, DRARATIX_VAST_CACHE_VERSION).apply()
        }
    }

    // This write is unconditional, unlike the one in deleteCacheIfDistIdOrUserIdChanged; apply
    // writes asynchronously without reporting success.
    private fun saveInitializationData(distributorId: String, userId: String) {
        applicationContext.getSharedPreferences(DRARATIX_PREFS_INTERNAL, Context.MODE_PRIVATE).edit()
                .putString(PREF_DISTRIBUTOR_ID, distributorId)
                .putString(PREF_USER_ID, userId)
                .apply()
    }
}
