package com.draratix.android.sdk.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout
import androidx.core.view.WindowInsetsCompat
import com.draratix.android.R
import com.draratix.android.sdk.analytics.CecEventDispatcher
import com.draratix.android.sdk.api.data.AdUnit
import com.draratix.android.sdk.fullscreen.FullScreenController
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.om.OmJsSessionScope
import com.draratix.android.sdk.powersavemode.PowerSaveModeObserver
import com.draratix.android.sdk.presentation.DefaultPresentationController
import com.draratix.android.sdk.presentation.ViewModelEventPublisher
import com.draratix.android.sdk.utility.CompletionCallback
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.applyWindowInsets
import com.draratix.android.sdk.webview.WebViewDependencies
import kotlinx.coroutines.CoroutineScope

/** Controller that shows the offer WebView inside the full screen player activity */
class DraraTixBaseFullScreenWebViewController(
    /** Activity that owns the [rootLayout] */
    activity: DraraTixOfferViewerActivity,
    /** [Bundle] provided to the activity */
    bundle: Bundle?,
    /** the [AdUnit] that this controller represents */
    adUnit: AdUnit,
    /** The activity instance hosting this controller */
    offerActivity: DraraTixOfferViewerActivity,
    /** Injected dependencies for use in [webView] */
    webViewDependencies: WebViewDependencies,
    /** Reports SDK errors */
    val cecEventDispatcher: CecEventDispatcher,
    /** Controls the presentation of the offer  */
    presentationController: DefaultPresentationController,
    /** State manager for a Open Measurement session */
    omJsSessionScope: OmJsSessionScope?,
    /** Retrieves info on power save mode */
    powerSaveModeObserver: PowerSaveModeObserver,
    /** Outer coroutine scope for this controller */
    scope: CoroutineScope,
    /** Manager for network connectivity */
    networkController: NetworkController,
    /** Used to communicate back to the DraraTixController that we finished showing the ad */
    completionCallback: CompletionCallback,
    /** Event publisher for the ViewModel to listen to */
    viewModelEventPublisher: ViewModelEventPublisher,
    /** Controls logic for full screen ad */
    fullScreenController: FullScreenController
) : DraraTixBaseViewController(
    activity,
    bundle,
    offerActivity,
    presentationController,
    powerSaveModeObserver,
    webViewDependencies,
    omJsSessionScope,
    adUnit,
    scope,
    networkController,
    completionCallback,
    viewModelEventPublisher,
    fullScreenController
) {

    /** WebView container used for thank you/offer views */
    lateinit var offerContainer: RelativeLayout

    /** WebView container used for video views */
    lateinit var fullScreenVideoContainer: RelativeLayout

    /**
     * Runs only when the payout is complete and a thank-you URL exists; every other path closes
     * the ad and finishes the activity, so the offer WebView is never shown again from setup.
     */
    override fun onSetup(savedInstanceState: Bundle) {
        if (fullScreenController.isPayoutComplete) {
            if (fullScreenController.thankYouUrl != null) {
                DraraTixLog.d("DraraTixBaseFullScreenWebViewController", "loading thank you url")
                // Reads the URL a second time through a safe call because the property may not be
                // a stable value that smart-casts after the null check.
                fullScreenController.thankYouUrl?.let { webView.loadUrl(it) }
                return
            }
            // A completed payout without a thank-you URL is reported as an internal SDK error
            // before closing, so the user is not left on a blank screen.
            cecEventDispatcher.sendClientError(
                ErrorType.HYPRErrorTypeSDKInternalError,
                "thank you url cannot be null, when payout is complete.",
                4
            )
            closeAdAndFinishActivity()
        } else {
            closeAdAndFinishActivity()
        }
    }

    /** Closes the ad, ends the Open Measurement session and finishes the activity */
    private inline fun closeAdAndFinishActivity() {
        fullScreenController.closeAd()
        // Set before finishing so that onStopView sees the controller is closing and launches the
        // reward.
        closing = true
        // Finishes the Open Measurement ad session and clears both references so the session
        // cannot be finished twice or reused after the activity goes away.
        omJsSessionScope?.let { om ->
            om.omSession?.let { session ->
                session.adSession?.finish()
                session.adSession = null
            }
            om.omSession = null
        }
        activity.finish()
    }

    override fun createLayout() {
        super.createLayout()
        offerContainer = RelativeLayout(activity).apply {
            id = R.id.draratix_offer_container
            setBackgroundColor(Color.BLACK)
        }
        // The offer container goes in first, so the invisible video container added later sits on
        // top of it when it is shown.
        rootLayout().addView(offerContainer, MATCH_PARENT, MATCH_PARENT)
        webView.id = R.id.draratix_primary_web_view
        webView.setBackgroundColor(Color.BLACK)
        offerContainer.addView(webView, MATCH_PARENT, MATCH_PARENT)
        // Insets are applied only to the offer container, keeping WebView content clear of cutouts
        // and system bars while the video container stays full bleed.
        offerContainer.applyWindowInsets(
            WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars()
        )
        fullScreenVideoContainer = RelativeLayout(activity).apply {
            id = R.id.draratix_full_screen_video_container
            // Starts invisible; it stays hidden over the offer until it is made visible.
            visibility = View.INVISIBLE
            setBackgroundColor(Color.BLACK)
        }
        rootLayout().addView(
            fullScreenVideoContainer,
            RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        )
    }

    /**
     * Runs the script in the page through a javascript: URL on the same WebView.
     */
    override fun runJavascript(js: String) { webView.loadUrl("javascript:$js") }
}
