/*
 * Runs the SDK's initialization handshake with a JavaScript engine. initialize suspends its caller
 * and asks the script to start. The result callbacks on this object then resume that caller
 * through completeWith. The pending continuation is the shared state: completeWith clears it
 * before resuming, so any later result is reported to analytics and dropped. The other callbacks
 * launch work on this object's scope to validate a sharing endpoint, activate Open Measurement or
 * switch logging.
 */
package com.draratix.android.sdk.initialization

import android.content.Context
import com.draratix.android.sdk.analytics.CecEventDispatcher
import com.draratix.android.sdk.core.CoreState
import com.draratix.android.sdk.core.DraraTixController
import com.draratix.android.sdk.core.ValidateEndpointAction
import com.draratix.android.sdk.core.js.JsScriptEngine
import com.draratix.android.sdk.om.OmJsSessionScope
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixProperties
import com.iab.omid.library.jungroup.Omid
import com.iab.omid.library.jungroup.adsession.Partner
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Controls the initialization communication between the SDK and the JS.
 */
internal class InitializationController(
    private val javascriptBridge: JsScriptEngine,
    private val analytics: CecEventDispatcher,
    private val context: Context,
    scope: CoroutineScope
) : InitializationListener, CoroutineScope {

    /**
     * Uses the given scope's job and dispatcher plus a name, so work launched here stops when that
     * scope is cancelled.
     */
    override val coroutineContext = scope.coroutineContext + CoroutineName("InitializationController")
    /**
     * Set by initialize; setSharingEndpoint and initializeOMSDK read it, so calling them first
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var initializationDelegator: DraraTixController
    /**
     * Non-null only while an initialize call is waiting for its result.
     */
    private var pendingResult: Continuation<InitializationResult>? = null

    init {
        // Done at construction, so it happens before any initialize call starts the script.
        javascriptBridge.exposeToScript("HYPRInitListener", this)
    }

    /**
     * Suspends until one of the result callbacks below reaches completeWith.
     */
    suspend fun initialize(controller: DraraTixController): InitializationResult =
        suspendCoroutine { continuation ->
            this.initializationDelegator = controller
            pendingResult = continuation

            val baseUrl = URL(DraraTixProperties.getBaseUrl())
            // URL.port is -1 when no port is given, so host a.b with port 8443 gives a.b:8443, and
            // without a port just a.b.
            val hostnameAndPort =
                if (baseUrl.port != -1) "${baseUrl.host}:${baseUrl.port}" else baseUrl.host
            // Added before the script runs so errors during evaluation reach this listener;
            // completeWith removes it again.
            javascriptBridge.errorListeners.add(this)
            // Starts the script-side initialization; its outcome arrives later through the
            // callbacks.
            javascriptBridge.evaluateScript(
                "globalThis.initializationController.initFromNative('$hostnameAndPort', ${CoreState.timeout});"
            )
        }

    override fun updateJavascript(javascript: String, version: Int, revision: Int) {
        DraraTixLog.d("InitController", "updateJavascript to version $version")
        // The caller gets the new script and its revision; version is only logged.
        completeWith(JavascriptUpdated(javascript, revision))
    }

    override fun initializationSuccessWithPlacements(placements: String, version: Int) {
        // Stores the version only if a global controller exists; otherwise it is dropped.
        CoreState.draraTixController?.apply {
            this.version = version
        }
        completeWith(InitializationSucceeded(placements))
    }

    override fun initializationFailed(error: String) {
        // Special case: an error containing a 406 status is reported as a version rejection
        if (error.contains("406")) {
            completeWith(VersionRejected)
        } else {
            // Any other error text is handed to the caller unchanged.
            completeWith(EvalErrorMessage(error))
        }
    }

    /**
     * Passes the sharing endpoint on to the controller.
     */
    override fun setSharingEndpoint(sharingEndpoint: String) {
        // Validation runs in the controller's own scope rather than as a child of this launch.
        launch {
            initializationDelegator.launch {
                ValidateEndpointAction(initializationDelegator, sharingEndpoint).invoke()
            }
        }
    }

    /**
     * Activates the Open Measurement SDK and hands the resulting session scope (or null on failure) to the controller.
     */
    override fun initializeOMSDK(vendorKey: String, partnerName: String, partnerVersion: String) {
        launch {
            // module provides the context, network controller and scope used below.
            with(initializationDelegator.module) {
                try {
                    Omid.activate(applicationContext())
                } catch (e: IllegalArgumentException) {
                    DraraTixLog.e("OpenMeasurementController",
                        "Open Measurement SDK failed to activate with exception: ${e.localizedMessage}")
                    DraraTixLog.e("OpenMeasurementController", "Open Measurement SDK failed to activate")
                    // A failed activation gives the controller a null session scope and skips
                    // partner creation.
                    setOmSessionScope(null)
                    return@launch
                }

                val omPartner = try {
                    Partner.createPartner(partnerName, partnerVersion)
                } catch (e: IllegalArgumentException) {
                    DraraTixLog.e("OpenMeasurementController", "Error creating Open Measurement Partner with error: ${e.localizedMessage}")
                    setOmSessionScope(null)
                    return@launch
                }
                // Reached only when both activation and partner creation succeeded.
                val omSession = OmJsSessionScope(omPartner, networkController(), scope(), Dispatchers.IO)
                setOmSessionScope(omSession)
            }
        }
    }

    /**
     * If the parameter is true then enable all logs
     * else if the parameter is false then disable all logs
     */
    override fun setEnableAllLogs(enabled: Boolean) {
        launch {
            DraraTixLog.setAllLoggingEnabled(context, enabled)
        }
    }

    /**
     * Common exit for every result callback; it resumes the waiting initialize at most once.
     */
    private fun completeWith(result: InitializationResult) {
        val pendingResult = pendingResult
        if (pendingResult == null) {
            // A second result, such as a failure after a success, is reported as an internal error
            // and otherwise ignored.
            analytics.dispatchCEC2(
                ErrorType.HYPRErrorTypeSDKInternalError,
                "Initialization received complete already. Ignoring ${result::class.java.simpleName}",
                4
            )
            return
        }

        // Cleared before resuming so any result that arrives after this counts as a duplicate.
        this.pendingResult = null
        pendingResult.resume(result)
        // The handshake is over, so engine errors no longer go to this object.
        javascriptBridge.errorListeners.remove(this)
    }
}
