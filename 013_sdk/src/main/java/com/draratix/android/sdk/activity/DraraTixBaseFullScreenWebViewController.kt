/*
 * Shows the ad in one web view inside a black offer container, with a second black full screen
 * video container stacked above it and left invisible. setUpLayout calls the base setUpLayout
 * first, then builds both containers and places the web view. onCreate reads the shared full
 * screen connector: only a completed payout with a thank-you url keeps the activity open by
 * loading that url. In every other case it closes the connector, sets shouldNotifyOnStop, finishes
 * the OM session and finishes the activity. The companion holds one mutable MRAID display state
 * shared by every instance.
 */
package com.draratix.android.sdk.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.draratix.android.R
import com.draratix.android.sdk.analytics.CecErrorReporter
import com.draratix.android.sdk.api.data.AdUnit
import com.draratix.android.sdk.fullscreen.FullscreenEvents
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.om.OmController
import com.draratix.android.sdk.powersavemode.PowerSaveObserver
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.ViewModelEventPublisher
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.Resettable
import com.draratix.android.sdk.utility.fillParent
import com.draratix.android.sdk.webview.DraraTixWebViewFactory
import kotlinx.coroutines.CoroutineScope

private const val TAG = "DraraTixBaseFullScreenWebViewController"

/**
 * View controller that shows the offer in a single primary web view inside an offer container,
 * with a separate, initially invisible container for full screen video.
 */
internal class DraraTixBaseFullScreenWebViewController(
    activity: DraraTixOfferViewerActivity,
    savedInstanceState: Bundle?,
    ad: AdUnit,
    draraTixBaseViewControllerListener: DraraTixOfferViewerActivity,
    webViewFactory: DraraTixWebViewFactory,
    clientErrorController: CecErrorReporter,
    activityResultListener: ActivityResultListener,
    omTracker: OmController?,
    powerSaveMode: PowerSaveObserver,
    scope: CoroutineScope,
    networkConnectionMonitor: NetworkConnectionMonitor,
    internetConnectionDialog: Resettable,
    eventPublisher: ViewModelEventPublisher,
    fullScreenSharedConnector: FullscreenEvents
) : DraraTixBaseViewController(
    activity,
    savedInstanceState,
    draraTixBaseViewControllerListener,
    activityResultListener,
    powerSaveMode,
    webViewFactory,
    omTracker,
    ad,
    scope,
    networkConnectionMonitor,
    internetConnectionDialog,
    eventPublisher,
    fullScreenSharedConnector
) {

  val clientErrorController: CecErrorReporter = clientErrorController

  /**
   * Runs the script by loading it as a javascript: URL in the primary web view, passing null for
   * the extra headers.
   */
  override fun evaluateJavascript(script: String) {
    webView.loadUrl("javascript:$script", null)
  }

  /**
   * The bundle is not read here; the decision rests only on the connector. For example,
   * isPayoutComplete false takes the else branch and finishes at once, whatever thankYouUrl holds.
   */
  override fun onCreate(savedInstanceState: Bundle) {
    if (fullScreenConnector.isPayoutComplete) {
      if (fullScreenConnector.thankYouUrl != null) {
        DraraTixLog.d(TAG, "loading thank you url")
        fullScreenConnector.thankYouUrl?.let { thankYouUrlString ->
          webView.loadUrl(thankYouUrlString, null)
        }
      } else {
        // A completed payout without a thank-you url is reported as an SDK internal error, then
        // follows the same close sequence as an unfinished payout.
        clientErrorController.reportError(
            ErrorType.HYPRErrorTypeSDKInternalError,
            "thank you url cannot be null, when payout is complete.",
            4
        )
        fullScreenConnector.onClose()
        // Set before finish() so the flag is already in place when the activity later stops.
        shouldNotifyOnStop = true
        omTracker?.finishSession()
        activity.finish()
      }
    } else {
      fullScreenConnector.onClose()
      shouldNotifyOnStop = true
      omTracker?.finishSession()
      activity.finish()
    }
  }

  override fun setUpLayout() {
    super.setUpLayout()

    // Assigns the lateinit offerContainer, so reading it before setUpLayout runs throws.
    offerContainer = RelativeLayout(activity).apply {
      id = R.id.draratix_offer_container
      setBackgroundColor(Color.BLACK)
    }

    layout.addView(offerContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    webView.id = R.id.draratix_primary_web_view
    webView.setBackgroundColor(Color.BLACK)
    offerContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    offerContainer.fillParent()

    // Added to the layout after the offer container, so it draws on top of the web view once made
    // visible.
    fullScreenVideoContainer = RelativeLayout(activity).apply {
      id = R.id.draratix_full_screen_video_container
      visibility = View.INVISIBLE
      setBackgroundColor(Color.BLACK)
    }
    layout.addView(fullScreenVideoContainer, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
  }

  lateinit var offerContainer: RelativeLayout
  /**
   * Nullable and null until setUpLayout has run.
   */
  var fullScreenVideoContainer: RelativeLayout? = null

    /** How an MRAID ad is on screen; the preload manager (MraidPreloadManager) reads and resets it. */
    enum class MraidDisplayType { NOT_DISPLAYED }

    companion object {
        /**
         * Exposed to Java as a static field, so one value is shared across all controllers in the
         * process.
         */
        @JvmField
        var mraidDisplayType = MraidDisplayType.NOT_DISPLAYED
    }
}
