/*
 * Connects a script engine with the Android ad screens. Native code drives the script by
 * evaluating calls on a script-side controller object. The script calls back into the annotated
 * methods of PresentationController, which is handed to the engine at construction. Each callback
 * launches a coroutine in the controller's scope and parses the JSON strings it receives. It then
 * either notifies the placement's listener, or stores a state object in the shared ActivityStates
 * fields and starts the matching activity. Offer viewers also get a fresh shared flow through
 * which later trampoline callbacks deliver VAST results.
 */
package com.draratix.android.sdk.presentation

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.draratix.android.sdk.activity.ActivityStates
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.analytics.createAnalyticsTracker
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.api.data.RequiredInfo
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.api.data.ViewingConfig
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.ApplicationModule
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.model.DeviceInfoCollector
import com.draratix.android.sdk.placement.PlacementImpl
import com.draratix.android.sdk.placement.RewardedPlacementListener
import com.draratix.android.sdk.powersavemode.PowerSaveModeObserver
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.OperationResult
import com.draratix.android.sdk.vast.VastResult
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * Implements the presentation handler and state-manager roles and forwards
 * PresentationStatusProvider calls to adStateTracker; it is also its own CoroutineScope, so every
 * launch below runs as a child of the scope passed in.
 */
@SuppressLint("AddJavascriptInterface")
class PresentationController(
    private val applicationModule: ApplicationModule,
    private val userId: String,
    private val clientErrorController: ClientErrorController,
    private val context: Context,
    private val jsEngine: JsEngine,
    private val presentationDelegator: PlacementProvider,
    private val platformData: DeviceInfoCollector,
    private val powerSaveModeListener: PowerSaveModeObserver,
    private val assert: ThreadAssert,
    scope: CoroutineScope,
    private val adStateTracker: PresentationStatusProvider
) : PresentationHandler,
    PresentationStateManager,
    PresentationStatusProvider by adStateTracker,
    CoroutineScope {

    /**
     * Adds only a coroutine name to the given scope's context; the job and dispatcher stay those
     * of that scope, so cancelling it cancels every coroutine launched here.
     */
    override val coroutineContext: CoroutineContext =
        scope.coroutineContext + CoroutineName("DefaultPresentationController")

    /**
     * Null until the first offer viewer is started; each startOfferViewer replaces it, so
     * trampoline callbacks feed only the most recent viewer, and nothing is emitted while it is
     * null.
     */
    private var vastEventFlow: MutableSharedFlow<VastResult>? = null

    init {
        // Registers this controller with the script engine under a fixed name during construction,
        // so it is in place before any script call can arrive.
        jsEngine.addInterface(this, "HYPRPresentationListener")
    }

    @RetainMethodSignature
    override fun getPresentationStatus(): String {
        // Explicit override with the same result as the class-level delegation, so the annotated
        // method is declared on this class itself.
        return adStateTracker.getPresentationStatus()
    }

    /**
     * Asks the script to show the full-screen ad for this placement; for example the name Level
     * "1" becomes the literal "Level \"1\"" inside the call.
     */
    override suspend fun onPlacementReady(placement: PlacementImpl) {
        val placementName = placement.name
        // The name is passed as an escaped JS string literal
        jsEngine.evaluateJavascript("HYPRPresentationController.showFullscreenAd(${JSONObject.quote(placementName)});")
    }

    override suspend fun setPresentationVisible(visible: Boolean) {
        // Clears all three shared activity states, the same reset adCanceled performs, then
        // records NotPresenting before telling the script; visible is spliced in as the literal
        // true or false.
        ActivityStates.offerViewerActivityState = null
        ActivityStates.requiredInfoActivityState = null
        ActivityStates.noOffersActivityState = null

        addListener(AdState.NotPresenting)
        jsEngine.evaluateJavascript("HYPRPresentationController.adDismissed($visible);")
    }

    override suspend fun startPresentation() {
        jsEngine.evaluateJavascript("HYPRPresentationController.adRewarded();")
    }

    override suspend fun endPresentation() {
        // Sends the same cancellation call that showRequiredInfo issues when its required info
        // fails to parse.
        jsEngine.evaluateJavascript("HYPRPresentationController.requiredInfoPresentationCancelled();")
    }

    override suspend fun presentUrl(offerId: String) {
        // offerId is inserted without quoting, so the script receives it as an expression rather
        // than as a string literal.
        jsEngine.evaluateJavascript(
            "HYPRPresentationController.requiredInfoPresentationCompletedWithParams($offerId);"
        )
    }

    @RetainMethodSignature
    fun adStarted(placementName: String) {
        launch {
            // The cast throws ClassCastException if the provider returns a placement of another
            // type; a null listener turns the notification into a no-op.
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            placement.listener?.onAdStarted(placement)
        }
    }

    @RetainMethodSignature
    fun adFinished(placementName: String) {
        launch {
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            // Reports a completed close: true here, false in adCanceled.
            placement.listener?.onAdClosed(placement, true)
        }
    }

    @RetainMethodSignature
    fun adCanceled(placementName: String) {
        launch {
            // Unlike adFinished, a cancel also resets the shared activity states and the
            // presenting state after notifying the listener.
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            placement.listener?.onAdClosed(placement, false)

            ActivityStates.offerViewerActivityState = null
            ActivityStates.requiredInfoActivityState = null
            ActivityStates.noOffersActivityState = null
            addListener(AdState.NotPresenting)
        }
    }

    @RetainMethodSignature
    fun adDisplayError(placementName: String, errorMsg: String) {
        // Runs DisplayErrorNotifier as the coroutine body, handing it the message, this controller
        // and the placement name.
        launch(block = DisplayErrorNotifier(errorMsg, this, placementName))
    }

    @RetainMethodSignature
    fun adRewarded(placementName: String, rewardText: String, rewardAmount: Int) {
        launch {
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            val listener = placement.listener
            // Only listeners that implement RewardedPlacementListener receive the reward; for any
            // other listener the call is skipped.
            if (listener is RewardedPlacementListener) {
                listener.onAdRewarded(placement, rewardText, rewardAmount)
            }
        }
    }

    @RetainMethodSignature
    fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String) {
        launch {
            val splashIntent =
                Intent(context, DraraTixRequiredInformationActivity::class.java).apply {
                    // NEW_TASK is needed because starting an activity from a Context that is not
                    // an Activity requires it, and context is not known to be one.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

            // Parses every entry of the JSON array; the first failing entry fails the whole result
            val requiredInfoResult: OperationResult<List<RequiredInfo>> = run parse@{
                // An empty string gives failure code 0 and malformed JSON gives code 1. An item
                // failure keeps that item's own message and code; for example, with three entries
                // where the second fails, the third is never parsed.
                if (requiredInfoString.isEmpty()) {
                    return@parse OperationResult.Failure("No required info to parse.", 0, null)
                }
                try {
                    val jsonArray = JSONArray(requiredInfoString)
                    val requiredInfoList = ArrayList<RequiredInfo>()
                    for (index in 0 until jsonArray.length()) {
                        // Each element is turned back into JSON text with toString, so
                        // RequiredInfoParser parses every entry on its own.
                        when (val itemResult = RequiredInfo.RequiredInfoParser.parse(jsonArray.get(index).toString())) {
                            is OperationResult.Success -> requiredInfoList.add(itemResult.value)
                            is OperationResult.Failure -> return@parse OperationResult.Failure(
                                itemResult.message,
                                itemResult.errorCode,
                                itemResult.exception
                            )
                        }
                    }
                    OperationResult.Success(requiredInfoList)
                } catch (exception: JSONException) {
                    OperationResult.Failure("Exception parsing required information.", 1, exception)
                }
            }

            when (requiredInfoResult) {
                is OperationResult.Success -> {
                    val onUrlLoadedListener = applicationModule.getUrlLoadListener()

                    // The state is stored in ActivityStates before startActivity, so it is already
                    // in place when the new activity starts.
                    ActivityStates.requiredInfoActivityState = applicationModule.createRequiredInfoState(
                        this@PresentationController,
                        onUrlLoadedListener,
                        platformData,
                        applicationModule.getRequiredInfoHelper(),
                        UiComponents.parser.parse(uiComponentsString),
                        requiredInfoResult.value
                    )
                    context.startActivity(splashIntent)
                }
                is OperationResult.Failure -> {
                    DraraTixLog.e("Cancelling ad because Required Information is Invalid. ${requiredInfoResult.message}")
                    // On failure no activity is started, and the script is told that the
                    // required-info step was cancelled.
                    jsEngine.evaluateJavascript("HYPRPresentationController.requiredInfoPresentationCancelled();")
                }
            }
        }
    }

    @RetainMethodSignature
    fun showVastOffer(
        adJSONString: String,
        placementName: String,
        offerViewerCreationTimestamp: Long,
        params: String,
        omCustomData: String
    ) {
        launch {
            // VAST offers pass their own omCustomData through to startOfferViewer.
            startOfferViewer(
                this@PresentationController,
                adJSONString,
                placementName,
                offerViewerCreationTimestamp,
                params,
                omCustomData
            )
        }
    }

    @RetainMethodSignature
    fun showMraidOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementName: String,
        offerViewerCreationTimestamp: Long,
        params: String
    ) {
        launch {
            // MRAID, web-traffic and web offers pass uiComponentsString in the omCustomData
            // position of startOfferViewer, so all four offer types share one launch path.
            startOfferViewer(
                this@PresentationController,
                adJSONString,
                placementName,
                offerViewerCreationTimestamp,
                params,
                uiComponentsString
            )
        }
    }

    @RetainMethodSignature
    fun showWebtrafficOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementName: String,
        offerViewerCreationTimestamp: Long,
        params: String
    ) {
        launch {
            // Same launch path and argument order as showMraidOffer.
            startOfferViewer(
                this@PresentationController,
                adJSONString,
                placementName,
                offerViewerCreationTimestamp,
                params,
                uiComponentsString
            )
        }
    }

    @RetainMethodSignature
    fun showWebOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementName: String,
        offerViewerCreationTimestamp: Long,
        params: String
    ) {
        launch {
            // Same launch path and argument order as showMraidOffer.
            startOfferViewer(
                this@PresentationController,
                adJSONString,
                placementName,
                offerViewerCreationTimestamp,
                params,
                uiComponentsString
            )
        }
    }

    @RetainMethodSignature
    fun showNoAd(uiComponentsString: String) {
        launch {
            val splashIntent =
                Intent(context, DraraTixNoOffersActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

            // Same store-then-start order as the required-info screen, but with no parsing step
            // that could cancel it.
            ActivityStates.noOffersActivityState =
                applicationModule.createNoOffersState(
                    this@PresentationController,
                    UiComponents.parser.parse(uiComponentsString)
                )

            context.startActivity(splashIntent)
        }
    }

    @RetainMethodSignature
    fun onTrampolineError(error: String) {
        launch {
            // Goes to the flow of the most recent offer viewer; the ?. call skips the emit when no
            // viewer has created a flow yet.
            vastEventFlow?.emit(VastResult.ErrorResult(error))
        }
    }

    @RetainMethodSignature
    fun onTrampolineReceived(
        trampoline: String,
        completionUrl: String,
        sdkConfig: String,
        impressions: String
    ) {
        launch {
            // Only trampoline is parsed, through ViewingConfig.parser; completionUrl, sdkConfig
            // and impressions are passed on as raw strings.
            vastEventFlow?.emit(
                VastResult.SuccessResult(
                    ViewingConfig.parser.parse(trampoline),
                    completionUrl,
                    sdkConfig,
                    impressions
                )
            )
        }
    }

    /**
     * Parses the ad JSON, passing clientErrorController to the parser. On success it creates a new
     * VAST flow, builds the offer-viewer state around that flow and an analytics tracker for the
     * ad's type, stores the state and starts the viewer. On failure it hands off to
     * ShowOfferFailureHandler in a new coroutine. Every caller passes this controller as
     * controller.
     */
    private fun startOfferViewer(
        controller: PresentationController,
        adJSONString: String,
        placementName: String,
        offerViewerCreationTimestamp: Long,
        params: String,
        omCustomData: String
    ) {
        when (val adResult = Ad.AdParser.parse(adJSONString, true, controller.clientErrorController)) {
            is OperationResult.Success -> {
                val offerViewerIntent = Intent(
                    controller.context,
                    DraraTixOfferViewerActivity::class.java
                ).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

                // A new flow per viewer; MutableSharedFlow() has no replay or buffer, so emit
                // suspends until current subscribers take each value and drops it when there are
                // none.
                controller.vastEventFlow = MutableSharedFlow()

                // vastEventFlow is never reset to null in this class, so the !! that follows the
                // assignment above cannot fail.
                ActivityStates.offerViewerActivityState =
                    controller.applicationModule.createOfferViewerState(
                        controller.applicationModule,
                        adResult.value,
                        controller,
                        omCustomData,
                        placementName,
                        params,
                        controller.vastEventFlow!!,
                        createAnalyticsTracker(
                            controller.jsEngine,
                            controller.applicationModule.getAnalyticsSource(),
                            controller.userId,
                            adResult.value.type
                        ),
                        controller
                    )

                controller.context.startActivity(offerViewerIntent)
            }
            is OperationResult.Failure -> {
                // No activity starts for an ad that fails to parse; the failure handling runs as
                // its own coroutine in this controller's scope.
                controller.launch(block = ShowOfferFailureHandler(controller))
            }
        }
    }
}
