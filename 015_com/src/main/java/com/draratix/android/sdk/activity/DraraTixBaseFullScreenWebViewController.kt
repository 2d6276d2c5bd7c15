package com.draratix.android.sdk.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.R
import com.draratix.android.sdk.analytics.AdProgressTracker
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.fullscreen.FullscreenEvent
import com.draratix.android.sdk.model.QueryStringBuilder
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.om.OmSession
import com.draratix.android.sdk.powersavemode.PowerSaveModeObserver
import com.draratix.android.sdk.presentation.PresentationHandler
import com.draratix.android.sdk.presentation.PresentationStatusProvider
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.InternetConnectionDialog
import com.draratix.android.sdk.webview.AdWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

/**
`controller for full screen html ad content`

 @property ad [Ad] object - model representing an ad response, communicated by parsed json
 @param draraTixBaseViewControllerListener [ViewControllerListener] - should exit ad in response to supplied event
 @param activity [AppCompatActivity] - parent activity for this view
 @param webView [AdWebView] - where the ad will render, provided by DraraTix
 @property clientErrorController [ClientErrorController] implementation for sending client errors
 @param activityResultListener [PresentationHandler] for monitoring when the parent activity
 receives a new result
 @param catalogFrameParams [String]
 @param openMeasurementController [OmSession]
 @param powerSaveMode [PowerSaveModeObserver] represent the power save mode state
 @param adProgressTracking [AdProgressTracker] implementation for tracking ad progress
 @param assert instance of [ThreadAssert]
 @param networkConnectionMonitor instance of [NetworkConnectionMonitor]
 @param internetConnectionDialog instance of [InternetConnectionDialog]
 @param adStateTracker instance of [PresentationStatusProvider]
 @param jsEngine instance of [JsEngine]
 @param fullScreenFlow sharedFlow that provides the stream of
 fullscreen events the ui should listen to
 */
class DraraTixBaseFullScreenWebViewController(
    activity: AppCompatActivity,
    savedInstanceState: Bundle?,
    private val ad: Ad,
    draraTixBaseViewControllerListener: ViewControllerListener,
    webView: AdWebView,
    private val clientErrorController: ClientErrorController,
    activityResultListener: PresentationHandler,
    placementName: String,
    catalogFrameParams: String,
    openMeasurementController: OmSession?,
    powerSaveMode: PowerSaveModeObserver,
    adProgressTracking: AdProgressTracker,
    assert: ThreadAssert,
    scope: CoroutineScope,
    networkConnectionMonitor: NetworkConnectionMonitor,
    internetConnectionDialog: InternetConnectionDialog,
    adStateTracker: PresentationStatusProvider,
    jsEngine: JsEngine,
    fullScreenFlow: SharedFlow<FullscreenEvent>
) : DraraTixBaseViewController(
    activity,
    savedInstanceState,
    draraTixBaseViewControllerListener,
    activityResultListener,
    placementName,
    powerSaveMode,
    adProgressTracking,
    webView,
    openMeasurementController,
    ad,
    scope,
    assert,
    networkConnectionMonitor,
    internetConnectionDialog,
    adStateTracker = adStateTracker,
    jsEngine = jsEngine,
    subscribeToFullscreenStream = fullScreenFlow,
    catalogFrameParams = catalogFrameParams
) {

    /**
     * container holding the primary web view
     */
    lateinit var offerContainer: RelativeLayout

    /**
     * hidden container for full screen video content
     */
    var fullScreenVideoContainer: RelativeLayout? = null

    init {
        ad.offerInitiationTimeout
        setClosable(ad.isShowCloseButton)
    }

    /**
     * A recreated ad resumes only when the payout is complete. Otherwise it is finished, so an
     * unpaid ad is never restored mid-offer.
     */
    override fun restoreState(savedInstanceState: Bundle) {
        super.restoreState(savedInstanceState)
        // Priority when paid out: recoveryParam is posted back to the catalog frame first. If it
        // is absent, the thank you url is loaded. If both are absent, an error is reported and the
        // ad finishes.
        if (payoutComplete) {
            recoveryParam?.let {
                loadContent(it)
            } ?: thankYouUrl?.let {
                DraraTixLog.d("loading thank you url")
                webView.loadUrl(it)
            } ?: run {
                clientErrorController.sendClientError(
                    ErrorType.HYPRErrorTypeSDKInternalError,
                    "thank you url cannot be null, when payout is complete.",
                    4
                )
                finishAd()
            }
        } else {
            finishAd()
        }
    }

    /**
     * override of base implementation.
     * adds internal web view to main frame layout
     */
    override fun createLayout() {
        // super sets the root layout as the activity content, so the containers below are added to
        // the layout already on screen.
        super.createLayout()
        offerContainer = RelativeLayout(activity)
        offerContainer.id = R.id.draratix_offer_container
        offerContainer.setBackgroundColor(Color.BLACK)
        layout.addView(offerContainer, adViewLayout)

        (webView as FrameLayout).run {
            id = R.id.draratix_primary_web_view
            setBackgroundColor(Color.BLACK)
            offerContainer.addView(webView, adViewLayout)
        }

        // Added to the root after offerContainer, so when made visible it is drawn on top of the
        // offer and covers it fully.
        fullScreenVideoContainer = RelativeLayout(activity)
        fullScreenVideoContainer!!.id = R.id.draratix_full_screen_video_container
        fullScreenVideoContainer!!.visibility = View.INVISIBLE
        fullScreenVideoContainer!!.setBackgroundColor(Color.BLACK)
        layout.addView(
            fullScreenVideoContainer,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
    }

    override fun onStart() {
        closeAd()
        // Content is loaded only if the page is not ready yet, so a restart after the page is up
        // does not reload the offer.
        if (!webView.pageReady) {
            loadContent(null)
        }
    }

    override fun evaluateScript(script: String) {
        // The "javascript:" scheme runs the script inside the page currently loaded, without
        // navigating away.
        webView.loadUrl("javascript:$script", null)
    }

    fun loadContent(content: String?) {
        val baseUrl = ad.catalogFrameUrl
        // Null content means a fresh load built from catalogFrameParams; restored content is
        // posted as is.
        val data = content ?: QueryStringBuilder.build(catalogFrameParams)
        // The body is posted as UTF-8 bytes, the Kotlin default for toByteArray.
        webView.postUrl(baseUrl, data.toByteArray())
    }
}
