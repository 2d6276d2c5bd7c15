/*
 * Bridges ad presentation between the JavaScript engine and the native full-screen screens. At
 * construction the instance is registered as a global script object, so script can call the
 * listener methods below; each of those calls returns at once and launches a job coroutine in this
 * controller's scope, passing the controller so the job can reach its dependencies. Callbacks from
 * the native screens go the other way, as script calls on HYPRPresentationController. onDisplayAd
 * parses the ad JSON, stores a full-screen controller in the shared ActivityHolder, and then
 * starts the offer viewer activity. adDismissed clears that shared holder state before notifying
 * script.
 */
package com.draratix.android.sdk.presentation

import android.content.Context
import android.content.Intent
import com.draratix.android.sdk.activity.ActivityHolder
import com.draratix.android.sdk.analytics.CecErrorReporter
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.api.data.AdUnit
import com.draratix.android.sdk.api.data.AllowedOrientation
import com.draratix.android.sdk.api.data.BaseAd
import com.draratix.android.sdk.api.data.MraidAd
import com.draratix.android.sdk.api.data.OrientationParser
import com.draratix.android.sdk.api.data.WebTrafficAd
import com.draratix.android.sdk.core.ApplicationModule
import com.draratix.android.sdk.core.DraraTixController
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.footer.FooterProperties
import com.draratix.android.sdk.fullscreen.FullscreenEventPublisher
import com.draratix.android.sdk.header.WebTrafficHeaderParser
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ResultFailure
import com.draratix.android.sdk.utility.ResultSuccess
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONException
import org.json.JSONObject

/**
 * AdEventListener implementation. Communicates presentation events to the javascript layer.
 */
internal class DefaultPresentationController(
    internal val presentationFactory: ApplicationModule,
    internal val analytics: CecErrorReporter,
    internal val context: Context,
    internal val jsBridge: JavaScriptEngine,
    internal val controller: DraraTixController,
    coroutineScope: CoroutineScope
) : AdEventListener, ActivityResultListener, CoroutineScope by (coroutineScope + CoroutineName("DefaultPresentationController")) {
    init {
        // Runs in init, so scripts evaluated by jsBridge can reach this instance as the global
        // HYPRPresentationListener as soon as it is constructed.
        jsBridge.setGlobalObject("HYPRPresentationListener", this)
    }

    /**
     * Clears the held presentation and calls the JS adDismissed method to let the JS bridging layer know
     * the ad has been dismissed.
     */
    override fun adDismissed(isUserForward: Boolean) {
        // The holder fields are cleared before script is told of the dismissal, so a presentation
        // started afterwards does not see the previous presentation, activity or offer viewer.
        ActivityHolder.presentation = null
        ActivityHolder.activity = null
        ActivityHolder.offerViewer = null
        // The Boolean is interpolated as the script literal true or false.
        jsBridge.evaluate("HYPRPresentationController.adDismissed(${isUserForward});")
    }

    // The screens report back through these (ActivityResultListener).
    override fun onAdDismissed(wasCompleted: Boolean) = adDismissed(wasCompleted)

    /**
     * Forwards a reward reported by the native screen to script; no reward name or amount is
     * passed on this path.
     */
    override fun onAdRewarded() = jsBridge.evaluate("HYPRPresentationController.adRewarded();")

    override fun requiredInfoPresentationCancelled() =
        jsBridge.evaluate("HYPRPresentationController.requiredInfoPresentationCancelled();")

    /**
     * requiredInfoParams is inserted verbatim as the call argument, so it must already be a valid
     * script expression, such as a JSON object literal.
     */
    override fun requiredInfoPresentationCompletedWithParams(requiredInfoParams: String) =
        jsBridge.evaluate("HYPRPresentationController.requiredInfoPresentationCompletedWithParams($requiredInfoParams);")

    @RetainMethodSignature
    override fun adStarted(adId: String) {
        // Returns immediately; the job runs later in a coroutine named
        // DefaultPresentationController, so the script caller never waits for it.
        launch { AdStartedJob(this@DefaultPresentationController, adId).run() }
    }

    @RetainMethodSignature
    override fun adFinished(adId: String) {
        launch { AdClosedJob(this@DefaultPresentationController, adId).run() }
    }

    @RetainMethodSignature
    override fun adCanceled(adId: String) {
        launch { ClosePresentationJob(this@DefaultPresentationController, adId).run() }
    }

    @RetainMethodSignature
    override fun adDisplayError(adId: String, errorMessage: String) {
        // The job takes the error message before the ad id, the reverse of this method's parameter
        // order.
        launch { AdDisplayErrorJob(this@DefaultPresentationController, errorMessage, adId).run() }
    }

    @RetainMethodSignature
    override fun adRewarded(adId: String, rewardName: String, rewardAmount: Int) {
        launch { AdRewardJob(this@DefaultPresentationController, adId, rewardName, rewardAmount).run() }
    }

    @RetainMethodSignature
    override fun showRequiredInfo(requiredInfoJson: String, placementId: String) {
        launch { RequiredInfoActivityJob(this@DefaultPresentationController, requiredInfoJson, placementId).run() }
    }

    /**
     * Parses the ad JSON and launches the [DraraTixOfferViewerActivity], connected to the JS layer
     * through a ViewModelBridge.
     *
     * @param viewModelName The name of the view model for the activity to surface.
     * @param presenterName The name of the presenter view model.
     * @param adJson The JSON representing the offer.
     */
    override fun onDisplayAd(viewModelName: String, presenterName: String, adJson: String) {
        // The try expression gives either a ResultSuccess holding the AdUnit or a ResultFailure,
        // and the when below branches on that result.
        val result = try {
            val adJsonObject = JSONObject(adJson)
            val type = adJsonObject.getString("type")
            // A missing allowed_orientation reaches the parser as an empty string.
            val allowedOrientation =
                OrientationParser.parseOrientation(adJsonObject.optString("allowed_orientation", ""))
            // The isNull check makes an absent key and a JSON null both become Kotlin null.
            val userAgent =
                if (adJsonObject.isNull("user_agent")) null else adJsonObject.getString("user_agent")
            val baseAd = BaseAd(type, allowedOrientation, userAgent)
            // The type picks the subclass. "web_traffic" adds a parsed header and footer, "mraid"
            // wraps the base ad, and any other value stays a plain BaseAd.
            val adUnit: AdUnit = when (type) {
                "web_traffic" -> {
                    // optJSONObject returns null for a missing key, and that null is passed on to
                    // the parser.
                    val header = WebTrafficHeaderParser.parse(adJsonObject.optJSONObject("web_traffic_header"))
                    val footer = FooterProperties.parser.parse(adJsonObject.optJSONObject("footer"))
                    // The footer may take its background color from the header
                    if (adJsonObject.optJSONObject("footer") != null) {
                        // The header colour is copied only when a footer object exists; otherwise
                        // the footer keeps whatever the parser built from null.
                        footer.backgroundColor = header.bgColor
                    }
                    WebTrafficAd(baseAd, header, footer)
                }
                "mraid" -> MraidAd(baseAd)
                else -> baseAd
            }
            ResultSuccess(adUnit)
        } catch (exception: RuntimeException) {
            DraraTixLog.e("Exception was thrown parsing Ad: ", exception)
            // Both catch branches log the exception, report a JSON parsing failure with the
            // exception message, and differ only in the failure text.
            analytics.reportError(
                ErrorType.HYPRErrorTypeJSONParsingFailure,
                exception.message!!,
                2
            )
            ResultFailure(
                "Runtime exception thrown while parsing ad",
                0,
                exception
            )
        } catch (exception: JSONException) {
            DraraTixLog.e("Exception was thrown parsing Ad: ", exception)
            analytics.reportError(
                ErrorType.HYPRErrorTypeJSONParsingFailure,
                exception.message!!,
                2
            )
            ResultFailure(
                "JSON Exception thrown while parsing ad",
                0,
                exception
            )
        }

        when (result) {
            is ResultSuccess -> {
                // The activity is named by a class-name string. NEW_TASK is required by Android
                // when an activity is started from a context that is not an Activity.
                val intent =
                    Intent().setClassName(context, "com.draratix.android.sdk.activity.DraraTixOfferViewerActivity")
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val viewModelBridge = ViewModelBridge(jsBridge, viewModelName, null)
                // This is assigned before startActivity, so the controller is already in
                // ActivityHolder when the activity launches.
                ActivityHolder.presentation =
                    presentationFactory.createFullScreenActivityController(
                        presentationFactory,
                        result.data as AdUnit,
                        this@DefaultPresentationController,
                        viewModelBridge,
                        FullscreenEventPublisher(viewModelBridge),
                    )
                context.startActivity(intent)
            }
            is ResultFailure -> {
                // On a parse failure no activity is started, and FinishPresentation runs in a new
                // coroutine with that coroutine's scope.
                launch { FinishPresentation(this@DefaultPresentationController)(this) }
            }
        }
    }

    @RetainMethodSignature
    override fun showNoAd(adId: String) {
        // Launched like the other script callbacks, without blocking the caller.
        launch { NoOffersActivityJob(this@DefaultPresentationController, adId).run() }
    }
}
