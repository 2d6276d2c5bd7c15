package com.draratix.android.sdk.initialization

import android.annotation.SuppressLint
import android.content.Context
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JavascriptErrorListener
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.model.BaseParameters
import com.draratix.android.sdk.model.DeviceInfoCollector
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixProperties
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.net.URL

/**
 * A class controlling initialization for the SDK
 *
 * @param jsEngine the jsEngine we get back initialization commands from and send deviceData to
 * @param platformData platform data that receives the javascript version
 * @param errorCaptureController an error reporter
 * @param context Context
 */
@SuppressLint("AddJavascriptInterface")
internal class InitializationController(
    private val jsEngine: JsEngine,
    private val platformData: DeviceInfoCollector,
    private val errorCaptureController: ClientErrorController,
    private val context: Context,
    scope: CoroutineScope,
    private val threadAssert: ThreadAssert
) : Initializer, JavascriptErrorListener, CoroutineScope by scope + CoroutineName("InitializationController") {

    private lateinit var initializationDelegator: InitializationDelegator
    private var continuation: Continuation<InitializationEvent>? = null

    fun getInitializationDelegator(): InitializationDelegator {
        return initializationDelegator
    }

    /**
     * Registers this controller as "HYPRInitListener" to receive events from the initialization layer
     *
     * In general, Initialization delivers data from the server to us (the client) as it becomes
     * available.  Then there are these major events
     *      initializationSuccessWithPlacements(String placementsJsonString, int jsVersion)  -- we have (valid) placements
     *      initializationFailed(String error)                  -- something went wrong (errors containing 406 are NotAcceptable)
     *      updateJavascript(String url, int jsVersion, int version)  -- the server told us there's newer javascript
     *
     * Of these, updateJavascript and initializationSuccessWithPlacements are the only success cases.
     */
    init {
        // Registered once at construction, so the @RetainMethodSignature methods below are
        // callable from JS as HYPRInitListener before initialize runs.
        jsEngine.addJavascriptInterface(this, "HYPRInitListener")
    }

    override suspend fun initialize(
        initializationDelegator: InitializationDelegator,
        baseParameters: BaseParameters
    ): InitializationEvent = suspendCoroutine {
        // Must be set before the script runs: the endpoint setters read it through a lateinit
        // property and throw if JS calls them first.
        this.initializationDelegator = initializationDelegator
        continuation = it
        val serverUrl = URL(DraraTixProperties.baseUrl)
        // URL.port is -1 when the base URL names no explicit port; only then is the bare host
        // used, e.g. "host:8080" versus "host".
        val host = if (serverUrl.port != -1) "${serverUrl.host}:${serverUrl.port}" else serverUrl.host
        // Added before the script is evaluated so an error raised while running it fails this
        // initialization through handleError.
        jsEngine.addErrorListener(this)
        // Evaluation runs in a launched coroutine so the suspendCoroutine block returns first;
        // events from JS then resume the stored continuation.
        launch {
            val script = """
          const HYPRInitializationController = new InitializationController("$host");
          HYPRInitializationController.initialize(${baseParameters.buildParameters()});
          """
            jsEngine.evaluate(script)
        }
    }

    override suspend fun reportJavascriptUpgradeFailed(error: String): InitializationEvent = suspendCoroutine {
        DraraTixLog.e(error)
        // Replaces the continuation of the earlier initialize call; whichever event JS raises next
        // resumes this upgrade-failure request instead.
        continuation = it
        errorCaptureController.sendClientError(ErrorType.HYPRErrorTypeSDKInternalError, error, 4)
        launch {
            // escape the message so it stays inside the single-quoted JS string
            val escapedError = error.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
            jsEngine.evaluate("HYPRInitializationController.javascriptUpgradeFailed('$escapedError');")
        }
    }

    @RetainMethodSignature
    fun updateJavascript(url: String, jsVersion: Int, version: Int) {
        DraraTixLog.d("updateJavascript to version $jsVersion")
        dispatchEvent(InitializationEvent.JavascriptUpdate(url, jsVersion, version))
    }

    @RetainMethodSignature
    fun initializationSuccessWithPlacements(placementsJsonString: String, jsVersion: Int) {
        // The JS version is recorded before dispatch, so code resumed by PlacementsReceived
        // already sees it.
        platformData.jsVersion = jsVersion
        dispatchEvent(InitializationEvent.PlacementsReceived(placementsJsonString))
    }

    @RetainMethodSignature
    fun initializationFailed(error: String) {
        // Any error text containing "406" is mapped to NotAcceptable, including messages where
        // those digits appear for another reason.
        if (error.contains("406")){
            dispatchEvent(InitializationEvent.NotAcceptable)
        } else {
            dispatchEvent(InitializationEvent.InitializationFailure(error))
        }
    }

    @RetainMethodSignature
    fun setSharingEndpoint(sharingEndpoint: String) {
        launch {
            getInitializationDelegator().setSharingEndpoint(sharingEndpoint)
        }
    }

    @RetainMethodSignature
    fun setCompletionEndpoint(completionEndpoint: String) {
        launch {
            getInitializationDelegator().setCompletionEndpoint(completionEndpoint)
        }
    }

    @RetainMethodSignature
    fun setDurationUpdateEndpoint(durationUpdateEndpoint: String) {
        launch {
            getInitializationDelegator().setDurationUpdateEndpoint(durationUpdateEndpoint)
        }
    }

    @RetainMethodSignature
    fun initializeOMSDK(omSdkUrl: String, omPartnerName: String, omApiVersion: String) {
        launch {
            getInitializationDelegator().initializeOMSDK(omSdkUrl, omPartnerName, omApiVersion)
        }
    }

    @RetainMethodSignature
    fun setEnableAllLogs(shouldEnableAllLogging: Boolean) {
        launch {
            DraraTixLog.setAllLoggingEnabled(context, shouldEnableAllLogging)
        }
    }

    /**
     * Any JS error reported while a request is pending ends it as InitializationFailure, never as
     * NotAcceptable.
     */
    override fun handleError(error: String) {
        dispatchEvent(InitializationEvent.InitializationFailure(error))
    }

    /**
     * Completes the pending suspended call at most once; an event arriving after that is reported
     * as a client error and ignored rather than resumed again.
     */
    private fun dispatchEvent(event: InitializationEvent) {
        continuation?.let {
            // Cleared before resume so a second event delivered from inside resume finds no
            // continuation and cannot resume the same continuation twice.
            continuation = null
            it.resume(event)
            // The error listener is detached once an event is delivered, so later JS errors are
            // not turned into another InitializationFailure for this request.
            jsEngine.removeErrorListener(this)
        } ?: run {
            errorCaptureController.sendClientError(
                ErrorType.HYPRErrorTypeSDKInternalError,
                "Initialization received complete already. Ignoring ${event::class.java.simpleName}",
                4
            )
        }
    }
}
