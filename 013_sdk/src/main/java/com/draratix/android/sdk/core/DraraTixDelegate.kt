/*
 * Implements the SDK's public entry points by holding global settings and a single current
 * controller. initialize cancels any earlier run, checks the OS level and the webview, releases
 * the old controller, then builds and initializes a new one before reporting an InitResult to the
 * listener. The lambda and suspend forms both route into the listener form. Setters store values
 * in fields, and queries for placements, the session token and the state go to the current
 * controller, with defaults used while none exists.
 */
package com.draratix.android.sdk.core

import android.content.Context
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.exceptions.SdkDisabledException
import com.draratix.android.sdk.placement.NoOpPlacementDelegate
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementImpl
import com.draratix.android.sdk.placement.PlacementType
import com.draratix.android.sdk.utility.ActivityUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webview.WebViewAvailability
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DraraTixDelegate : DraraTixIf {
    private val factory: DraraTixFactory = DraraTixFactory()
    /**
     * With a SupervisorJob the scope outlives a failed or cancelled initialization. cancelChildren
     * in initialize can then stop a run in progress without cancelling the job itself.
     */
    private val job = SupervisorJob()
    private val webViewAvailability = WebViewAvailability()
    internal val mediation = MediationInfo()

    internal val scope = CoroutineScope(Dispatchers.Main + job)

    internal var ageRestricted = false
    internal var controller: DraraTixController? = null
    internal var testMode: Boolean = false
    /**
     * Starts as unknown. ConsentController reads its consent value for the webview, and
     * setConsentStatus pushes later changes.
     */
    internal var consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
    internal var audioAdListener: DraraTixIf.DraraTixAudioAdListener? = null
    internal val userExtras = HashMap<String, String>()
    /**
     * Reset to 0 by a successful initialization and raised by 1 for each failed one.
     */
    private var failureCount = 0

    override fun setMediationProvider(
        providerName: String?,
        providerVersion: String?,
        adapterVersion: String?
    ) {
        mediation.name = providerName
        mediation.sdkVersion = providerVersion
        mediation.adapterVersion = adapterVersion
    }

    override fun setUnityVersion(unityVersion: String?) {
        mediation.unityVersion = unityVersion
    }

    override fun initialize(
        context: Context,
        distributorId: String,
        listener: DraraTixIf.DraraTixInitializationListener
    ) {
        // Cancels any previous initialization still running, so only the latest call sets the
        // controller. A cancelled run never calls its listener.
        job.cancelChildren()

        scope.launch {
            val result = try {
                runInitialization(context, distributorId)
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                DraraTixLog.i("DraraTixDelegate", "DraraTix Initialization Failed recently, please wait before trying again.")
                InitResult(false, "DraraTix Initialization Failed recently, please wait before trying again.")
            }

            failureCount = if (result.success) {
                0
            } else {
                failureCount + 1
            }

            listener.onInitialized(result)
        }
    }

    override fun initialize(context: Context, distributorId: String, listener: (InitResult) -> Unit) {
        initialize(context, distributorId, InitListenerAdapter(listener))
    }

    /**
     * Suspends until the listener fires, then resumes with its InitResult.
     */
    override suspend fun initialize(context: Context, distributorId: String): InitResult {
        return suspendCoroutine {
            initialize(context, distributorId, object : DraraTixIf.DraraTixInitializationListener{
                override fun onInitialized(result: InitResult) {
                    it.resume(result)
                }
            })
        }
    }

    override fun setAgeRestrictedUser(ageRestricted: Boolean) {
        this.ageRestricted = ageRestricted
    }

    /**
     * With no controller, returns an INVALID placement backed by a no-op delegate, so callers
     * still get a Placement object.
     */
    override fun getPlacement(placementName: String): Placement {
        return controller?.getPlacement(placementName)
            ?: PlacementImpl(NoOpPlacementDelegate(), PlacementType.INVALID, placementName)
    }

    override fun getPlacements(): Set<Placement> {
        return controller?.applicationModule?.placementController?.placements ?: emptySet()
    }

    override fun sessionToken(): String? {
        val initState = controller?.state
        // Only a controller that exists but is not complete is rejected; for example, INITIALIZING
        // logs and gives null. With no controller, initState is null and the call falls through,
        // and the safe calls below return null.
        if (initState != DraraTixState.INITIALIZATION_COMPLETE && initState != null) {
            DraraTixLog.w("DraraTixController", "DraraTix is not initialized.  Please call DraraTix.initialize and wait for DraraTixInitializationListener.setInitializationComplete to proceed")
            DraraTixLog.e("DraraTixDelegate", "DraraTix needs to be initialized before retrieving session token")
            return null
        }
        // Any exception from token generation is logged and turned into null.
        return try {
            controller?.biddingService?.getSessionToken()
        } catch (exception: Exception) {
            DraraTixLog.e("DraraTixDelegate", "There was an error generating the session token")
            null
        }
    }

    override fun getInitializationState(): DraraTixState {
        return controller?.state ?: DraraTixState.NOT_INITIALIZED
    }

    override fun setConsentStatus(consentStatus: ConsentStatus) {
        // A repeated value is ignored, so the webview is notified only on an actual change.
        if (this.consentStatus == consentStatus) {
            DraraTixLog.d("DraraTixDelegate", "Consent status is already set to $consentStatus")
            return
        }

        DraraTixLog.d("DraraTixDelegate", "Setting consent status to $consentStatus")
        this.consentStatus = consentStatus
        // This happens only when a controller exists. Before that the value is just stored, and
        // getConsentStatus in ConsentController reads it.
        controller?.apply {
            // Notify the webview of the new consent value
            applicationModule.consentController.jsEngine.evaluate(
                "HYPRConsentController.consentStatusChanged(${consentStatus.consent})"
            )
        }
    }

    override fun enableTestMode() {
        if (testMode) {
            DraraTixLog.i("DraraTixDelegate", "Test mode is already enabled")
            return
        }

        this.testMode = true
        // The flag is still stored when initialization has already begun or finished; in that case
        // an error is only logged.
        if (controller?.state == DraraTixState.INITIALIZING || controller?.state == DraraTixState.INITIALIZATION_COMPLETE) {
            DraraTixLog.e("DraraTixDelegate", "Test mode must be set before DraraTix is initialized")
        }
    }

    override fun setAudioAdListener(listener: DraraTixIf.DraraTixAudioAdListener?) {
        audioAdListener = listener
    }

    /**
     * A null value deletes the key instead of storing it.
     */
    override fun setUserExtras(key: String, value: String?) {
        if (value != null) {
            userExtras[key] = value
        } else {
            userExtras.remove(key)
        }
    }

    private suspend fun runInitialization(context: Context, distributorID: String): InitResult {
        // Preconditions are checked in order, API level first and then the webview package. The
        // first one that fails returns a failed result before logging setup or any controller
        // change.
        val result = if (ActivityUtils.isBelowAndroidP()) {
            DraraTixLog.e("DraraTixDelegate", "DraraTix requires Android OS version API 28 or newer. SDK disabled.")
            InitResult(false, "DraraTix requires Android OS version API 28 or newer. SDK disabled.")
        } else if (webViewAvailability.getCurrentWebViewPackage(context) == null) {
            DraraTixLog.e("DraraTixDelegate", "DraraTix requires a system webview be enabled. Please enable your system webview.")
            InitResult(false, "DraraTix requires a system webview be enabled. Please enable your system webview.")
        } else {
            null
        }

        if (result != null) {
            return result
        }

        DraraTixLog.setup(context)
        // The previous controller is released before a new one replaces it.
        controller?.release(context)

        return withContext(Dispatchers.Main) {
            controller = factory.createDraraTixController(
                context.applicationContext,
                distributorID
            )
            controller?.run {
                // The core result decides which controller is kept. LoadSuccess swaps in the one
                // it carries and LoadFallback keeps the factory's. LoadFailure clears the
                // controller and throws, and initialize reports that as a failed result.
                val initializationResult = initializeCore(null)

                when (initializationResult) {
                    is LoadSuccess -> {
                        controller = initializationResult.draraTixController
                    }
                    is LoadFallback -> {
                        controller = this
                    }
                    is LoadFailure -> {
                        controller = null
                        throw SdkDisabledException()
                    }
                }

                // Returned for both LoadSuccess and LoadFallback; the trailing elvis yields
                // InitResult(false) only if the factory returned null.
                InitResult(true)
            }
        } ?: InitResult(false)
    }
}
