/*
 * Runs SDK initialization through a JavaScript engine. The controller registers itself as a global
 * object in the script and starts either the init path or the upgrade-failure path. It then
 * suspends the caller until the script calls back with a result. Each suspending entry stores its
 * continuation and adds itself to the engine's listeners, and complete resumes that continuation
 * once. The other callbacks launch coroutines that write into initializationDelegator.
 */
package com.draratix.android.sdk.initialization

import android.content.Context
import android.util.Log
import com.draratix.android.sdk.analytics.CecErrorReporter
import com.draratix.android.sdk.core.DraraTixController
import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.om.OmController
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixProperties
import com.iab.omid.library.jungroup.Omid
import com.iab.omid.library.jungroup.adsession.Partner
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject

/**
 * Listener for initialization event. Listens to callbacks from javascript.
 */
internal class InitializationController(
    private val jsEngine: JavaScriptEngine,
    private val errorCaptureController: CecErrorReporter,
    private val context: Context,
    scope: CoroutineScope
) : InitializationCallbacks, CoroutineScope {

    /**
     * Set only in initialize, so callbacks that read it throw if they run before initialize.
     */
    lateinit var initializationDelegator: DraraTixController
    /**
     * The one caller waiting for a result; null means nothing is waiting, and complete then drops
     * results.
     */
    private var pendingContinuation: Continuation<InitResult>? = null
    /**
     * Adds a name to the supplied scope, so coroutines launched here share its job and dispatcher.
     */
    private val coroutineScope = scope + CoroutineName("InitializationController")
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    init {
        // Lets the script reach this object's callbacks under that global name.
        jsEngine.setGlobalObject("HYPRInitListener", this)
    }

    /**
     * Resumes only through complete; if no callback ever completes, the caller stays suspended.
     */
    suspend fun initialize(controller: DraraTixController): InitResult = suspendCoroutine {
        initializationDelegator = controller
        pendingContinuation = it
        initFrom(mainEndpoint = DraraTixProperties.baseUrl)
    }

    /**
     * Tells the script that the new core script could not be loaded; suspends until it answers
     * with the state to continue from.
     */
    suspend fun javascriptUpgradeFailed(error: String): InitResult = suspendCoroutine {
        pendingContinuation = it
        // Re-added because complete removes this listener after each result.
        jsEngine.listeners.add(this)
        // JSONObject.quote escapes and double-quotes the error so it forms a valid script string
        // literal.
        jsEngine.evaluate("globalThis.initializationController.javascriptUpgradeFailed(${JSONObject.quote(error)});")
    }

    private fun initFrom(mainEndpoint: String) {
        // A port is kept only when the URL names one: with port 8443 this yields host:8443, but
        // with no port getPort returns -1 and only the host is used.
        val domainAndPort = URL(mainEndpoint).let { if (it.port != -1) "${it.host}:${it.port}" else it.host }
        jsEngine.listeners.add(this)
        jsEngine.evaluate("globalThis.initializationController.initFromNative('$domainAndPort', ${DraraTixGlobals.instance.sdkVersion});")
    }

    override fun updateJavascript(url: String, version: Int, coreJSVersion: Int) {
        DraraTixLog.d("InitController", "updateJavascript to version $version")
        // The update version is only logged; the result carries the URL and coreJSVersion.
        complete(JavascriptUpdated(url, coreJSVersion))
    }

    override fun initializationSuccessWithPlacements(
        placementsJsonString: String,
        retryCount: Int
    ) {
        // The retry count is stored only if a global controller exists.
        DraraTixGlobals.instance.controller?.retryCount = retryCount
        complete(InitializationSucceeded(placementsJsonString))
    }

    override fun initializationFailed(error: String) {
        // Any error text containing 406 is treated as success, not failure.
        if (error.contains("406")) {
            complete(InitSuccess.INSTANCE)
        } else {
            complete(InitializationFailed(error))
        }
    }

    override fun setSharingEndpoint(sharingEndpoint: String) {
        launch {
            // The nested launch runs the endpoint write in the delegator's own scope.
            initializationDelegator.launch {
                // An empty or literal "null" endpoint falls back to the base URL and skips
                // telemetry registration.
                if (sharingEndpoint.isEmpty() || "null" == sharingEndpoint) {
                    initializationDelegator.sharingEndpoint = DraraTixProperties.baseUrl
                } else {
                    initializationDelegator.sharingEndpoint = sharingEndpoint
                    DraraTixLog.addEndpointForTelemetry(sharingEndpoint)
                }

                DraraTixLog.d("SetSharingEndpoint", "mweb endpoint: ${initializationDelegator.sharingEndpoint}")
            }
        }
    }

    override fun initializeOMSDK(omSdkUrl: String, omPartnerName: String, omApiVersion: String) {
        launch {
            // This label lets each failure branch yield null, which leaves omManager null.
            val openMeasurement = with(initializationDelegator.applicationModule) encapsulatingVariable@ {
                try {
                    Omid.activate(context)
                } catch (e: IllegalArgumentException) {
                    DraraTixLog.e("OpenMeasurementController", "Open Measurement SDK failed to activate with exception: ${e.localizedMessage}")
                    DraraTixLog.e("OpenMeasurementController", "Open Measurement SDK failed to activate")
                    return@encapsulatingVariable null
                }

                try {
                    Partner.createPartner(omPartnerName, omApiVersion)
                } catch (e: IllegalArgumentException) {
                    DraraTixLog.e("OpenMeasurementController", "Error creating Open Measurement Partner with error: ${e.localizedMessage}")
                    return@encapsulatingVariable null
                }.let {
                    // Runs only when createPartner returned; the partner is paired with this
                    // controller's named scope and the IO dispatcher.
                    OmController(it, networkController, coroutineScope, Dispatchers.IO)
                }
            }

            // Each call overwrites omManager, with null when activation or partner creation
            // failed.
            initializationDelegator.applicationModule.omManager = openMeasurement
        }
    }

    override fun setEnableAllLogs(enabled: Boolean) {
        launch {
            DraraTixLog.setAllLoggingEnabled(context, enabled)
        }
    }

    /**
     * The first result wins. Later ones are reported at INFO level and ignored.
     */
    internal fun complete(result: InitResult) {
        val continuation = pendingContinuation
        if (continuation == null) {
            val message = "Initialization received complete already. Ignoring ${result::class.java.simpleName}"
            errorCaptureController.reportError(
                ErrorType.HYPRErrorTypeSDKInternalError,
                message,
                Log.INFO
            )
            return
        }
        // Cleared before resuming, so a second result arriving during or after resume finds null
        // instead of resuming the continuation twice.
        pendingContinuation = null
        continuation.resume(result)
        jsEngine.listeners.remove(this)
    }
}
