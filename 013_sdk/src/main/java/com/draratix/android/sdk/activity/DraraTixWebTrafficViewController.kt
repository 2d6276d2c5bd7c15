/*
 * Lays out a web traffic ad screen by replacing a placeholder view with the base controller's web
 * view, and links footer and header presenters to fragments found in the activity. Most suspend
 * callbacks switch to the main dispatcher and pass the work to small helper objects that receive
 * this controller. Footer and header taps are forwarded to the fullscreen connector, while back
 * and forward taps move the inner web view through its history. setUpLayout must run before any
 * method that uses the lateinit presenters or container, or those calls throw. recreateWebView
 * replaces the web view in the same container slot.
 */
package com.draratix.android.sdk.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.lifecycle.LifecycleObserver

import com.draratix.android.R
import com.draratix.android.sdk.api.data.WebTrafficAd
import com.draratix.android.sdk.analytics.AnalyticsSender
import com.draratix.android.sdk.footer.FooterContract
import com.draratix.android.sdk.footer.FooterFragment
import com.draratix.android.sdk.footer.FooterPresenter
import com.draratix.android.sdk.fullscreen.FullscreenEvents
import com.draratix.android.sdk.header.WebTrafficHeaderController
import com.draratix.android.sdk.header.NavigationPresenter
import com.draratix.android.sdk.header.WebTrafficHeaderFragment
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.om.OmController
import com.draratix.android.sdk.powersavemode.PowerSaveObserver
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.ViewModelEventPublisher
import com.draratix.android.sdk.utility.ImageMemoryCache
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.Resettable
import com.draratix.android.sdk.utility.fillParent
import com.draratix.android.sdk.webview.DraraTixWebView
import com.draratix.android.sdk.webview.DraraTixWebViewFactory

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * This class is responsible for handling WebTraffic Ads
 * and extends [DraraTixBaseViewController].
 */
internal class DraraTixWebTrafficViewController(
    draraTixOfferViewerActivity: DraraTixOfferViewerActivity,
    savedInstanceState: Bundle?,
    distributorId: String,
    val ad: WebTrafficAd,
    viewControllerListener: DraraTixOfferViewerActivity,
    eventController: AnalyticsSender,
    private val imageCacheManager: ImageMemoryCache,
    webViewFactory: DraraTixWebViewFactory,
    activityResultListener: ActivityResultListener,
    omController: OmController?,
    powerSaveMode: PowerSaveObserver,
    scope: CoroutineScope,
    networkConnectionMonitor: NetworkConnectionMonitor,
    internetConnectionDialog: Resettable,
    eventPublisher: ViewModelEventPublisher,
    fullScreenSharedConnector: FullscreenEvents
) : DraraTixBaseViewController(
    draraTixOfferViewerActivity,
    savedInstanceState,
    viewControllerListener,
    activityResultListener,
    powerSaveMode,
    webViewFactory,
    omController,
    ad,
    scope,
    networkConnectionMonitor,
    internetConnectionDialog,
    eventPublisher,
    fullScreenSharedConnector
), FooterContract.URLPresenter, FooterContract.NavigationPresenter, NavigationPresenter, LifecycleObserver {
    private lateinit var webTrafficLayout: RelativeLayout
    private lateinit var webTrafficContainer: RelativeLayout
    private lateinit var offerContainer: RelativeLayout
    /**
     * Last countdown value in seconds. updateElapsedTime sets it and updateCountdownDisplay reads
     * it. At its start value of 0 the header would show ":00".
     */
    internal var secondsRemaining = 0
    internal lateinit var footerPresenter: FooterPresenter
    private lateinit var footerFragment: FooterFragment
    internal lateinit var webTrafficHeaderPresenter: WebTrafficHeaderController
    private lateinit var webTrafficHeaderFragment: WebTrafficHeaderFragment
    /**
     * Chooses how recreateWebView tears down the old view. When it is true, recreateWebView clears
     * it back to false.
     */
    internal var needsWebViewReload = false
    internal var viewJob: Job? = null

    /**
     * The bundle is ignored here. Only the fullscreen connector's saved state is restored.
     */
    override fun onCreate(savedInstanceState: Bundle) {
        fullScreenConnector.restoreState()
    }

    override fun setUpLayout() {
        super.setUpLayout()

        // Because attachToRoot is true, inflate returns the root `layout` itself, so the lookup
        // below searches the whole root.
        val webTrafficRootLayout = activity.layoutInflater.inflate(
            R.layout.draratix_web_traffic,
            layout,
            true
        )
        webTrafficLayout = webTrafficRootLayout.findViewById(R.id.draratix_webtraffic) as RelativeLayout
        webTrafficContainer = webTrafficLayout.findViewById(R.id.webtraffic_container)
        // The stub only reserves a spot in the RelativeLayout. Its layout params are kept so that
        // the web view inherits the stub's size and positioning rules.
        val webStubLayout: View = webTrafficContainer.findViewById(R.id.webview_stub)
        val webStubLayoutParams: ViewGroup.LayoutParams? = webStubLayout.layoutParams
        webTrafficContainer.removeView(webStubLayout)
        webTrafficContainer.addView(webView, webStubLayoutParams)

        offerContainer = webTrafficLayout.findViewById(R.id.offer_container)
        offerContainer.fillParent()

        // Both casts throw if the fragment is missing or is of another type, so the layout must
        // contain both fragments.
        footerFragment =
            activity.supportFragmentManager.findFragmentById(R.id.draratix_footer_fragment) as FooterFragment
        webTrafficHeaderFragment =
            activity.supportFragmentManager.findFragmentById(R.id.header_fragment) as WebTrafficHeaderFragment
        // This controller is passed twice because it implements both the URL presenter and the
        // navigation presenter of the footer contract.
        footerPresenter = FooterPresenter(
            this,
            this,
            ad.footer,
            footerFragment,
            true,
            imageCacheManager
        )
        // Closability is read from the connector once, when the layout is built.
        webTrafficHeaderPresenter = WebTrafficHeaderController(
            ad.webTrafficHeader,
            webTrafficHeaderFragment,
            fullScreenConnector.isClosable,
            this
        )
    }

    /**
     * Updates the UI countdown time
     */
    override suspend fun startCountDownTimer(seconds: Int) = CountdownStarter(this, seconds, this).run()

    /**
     * Runs on the main dispatcher because the header text is view state.
     */
    internal suspend fun updateElapsedTime(secondsRemaining: Int) = withContext(Dispatchers.Main) {
        this@DraraTixWebTrafficViewController.secondsRemaining = secondsRemaining
        updateCountdownDisplay()
    }

    /**
     * Shows the remaining time in the header as h:mm:ss, m:ss or :ss.
     */
    internal fun updateCountdownDisplay() {
        val displayText = StringBuilder()
        // Splits the total into parts. Examples: 4505 gives 5 s, 75 total minutes, 15 min and 1 h,
        // shown as "1:15:05". 125 gives "2:05", and 45 gives ":45".
        val seconds = secondsRemaining % 60
        val totalMinutes = (secondsRemaining - seconds) / 60
        val minutes = totalMinutes % 60
        val hours = (totalMinutes - minutes) / 60
        // The largest nonzero unit picks the format, so any value under 60 shows only ":ss".
        when {
            hours > 0 -> {
                val hoursStr = String.format(Locale.US, "%d:%2d:%02d", hours, minutes, seconds)
                displayText.append(hoursStr)
            }
            minutes > 0 -> {
                val minutesStr = String.format(Locale.US, "%d:%02d", minutes, seconds)
                displayText.append(minutesStr)
            }
            else -> {
                val secondsStr = String.format(Locale.US, ":%02d", seconds)
                displayText.append(secondsStr)
            }
        }
        webTrafficHeaderPresenter.setCountDownTime(displayText.toString())
    }

    override suspend fun setPresented(presented: Boolean) = withContext(Dispatchers.Main) {
        webTrafficHeaderPresenter.presentHeader(presented)
    }

    /**
     * User has tapped the URL
     *
     * @param url the tapped URL
     */
    override fun didTapURL(url: String) {
        DraraTixLog.d("DraraTixWebTrafficViewController", "did tap url $url")
        // A tapped URL is not loaded in this web view. It goes to the connector as an attempt to
        // open a window.
        fullScreenConnector.onWindowOpenAttempt(url)
    }

    /**
     * Dispatches an event after it is clicked
     */
    override fun didTapIcon(iconId: Int) {
        DraraTixLog.d("DraraTixWebTrafficViewController", "did tap icon at index $iconId")
        // The icon index is passed to the connector without change.
        fullScreenConnector.onNavBarButtonTapped(iconId)
    }

    override suspend fun loadThankYouPage(url: String) = withContext(Dispatchers.Main) {
        // Runs the header reset and page load on the main thread, passing the controller and the
        // thank-you URL to the helper.
        ResetHeaderLambda(this@DraraTixWebTrafficViewController, url)()
    }

    override suspend fun loadWebTrafficPage(
        url: String,
        pageIndex: Int,
        userAgent: String?
    ) = withContext(Dispatchers.Main) {
        // The page index and optional user agent go to the helper together with the URL to open.
        OpenWebPageLambda(pageIndex, this@DraraTixWebTrafficViewController, userAgent, url)()
    }

    override suspend fun setForwardButtonEnabled(enabled: Boolean) = withContext(Dispatchers.Main) {
        ForwardNavigationUpdater(enabled, this@DraraTixWebTrafficViewController).run()
    }

    override suspend fun setBackButtonEnabled(enabled: Boolean) = withContext(Dispatchers.Main) {
        // The helper updates this controller's navigation first, and the base controller then
        // applies its own back-button handling.
        UpdateBackNavigationLambda(this@DraraTixWebTrafficViewController, enabled)()
        super.setBackButtonEnabled(enabled)
    }

    override fun onNextClicked() = fullScreenConnector.onNextTapped()

    override fun onCloseClicked() = fullScreenConnector.onCloseTapped()

    override fun onFinishClicked() = fullScreenConnector.onFinishTapped()

    override fun didTapForward() {
        // Forward and back act directly on the inner web view's own history, not on the ad's page
        // list.
        webView.innerWebView.goForward()
    }

    override fun didTapBack() {
        webView.innerWebView.goBack()
    }

    override suspend fun dispatchEvent(eventName: String) = withContext(Dispatchers.Main) {
        // Moves the base dispatch onto the main thread, since callers may be on any dispatcher.
        super.dispatchEvent(eventName)
    }

    override suspend fun showWebTrafficHeader(pageCount: Int) = withContext(Dispatchers.Main) {
        // The page count passed in drives what the header helper shows.
        PageCountUpdater(this@DraraTixWebTrafficViewController, pageCount).run()
    }

    override suspend fun pauseCountDownTimer() = withContext(Dispatchers.Main) {
        PauseCountdownLambda(this@DraraTixWebTrafficViewController)()
    }

    override suspend fun resumeCountDownTimer() = withContext(Dispatchers.Main) {
        ResumeCountdownLambda(this@DraraTixWebTrafficViewController)()
    }

    override suspend fun resumeControllerViews() = withContext(Dispatchers.Main) {
        FinishButtonUpdater(this@DraraTixWebTrafficViewController).run()
    }

    override suspend fun pauseControllerForNextButton() = withContext(Dispatchers.Main) {
        NextButtonUpdater(this@DraraTixWebTrafficViewController).run()
    }

    override fun evaluateJavascript(script: String) {
        // Runs the script by loading it as a javascript: URL. The script text is inserted after
        // the scheme exactly as given.
        webView.loadUrl("javascript:$script", null)
    }

    override fun onDestroy() {
        // Detaches the web view before the base teardown runs. This step is skipped when the view
        // has no parent.
        if (webView.parent != null) {
            webTrafficContainer.removeView(webView)
        }

        super.onDestroy()
    }

    /**
     * Replaces the current web view with a freshly created one in the same place.
     */
    internal suspend fun recreateWebView() {
        // The old params are saved so that the new view is placed with the same size and rules.
        val webViewParams = webView.layoutParams
        webTrafficContainer.removeView(webView)

        // There are two teardown paths. When a reload was requested, the old inner web view is
        // destroyed on the main thread. Otherwise loading is stopped and the view is cleaned up on
        // the caller's context.
        if (needsWebViewReload) {
            needsWebViewReload = false
            withContext(Dispatchers.Main) {
                webView.innerWebView.destroy()
            }
        } else {
            webView.innerWebView.stopLoading()
            webView.cleanup()
        }

        // The new view is built from the activity's base context and set up with the publisher
        // identifier and the ad's web view configuration.
        val newWebView = DraraTixWebView(activity.baseContext)
        newWebView.initialize(fullScreenConnector.publisherIdentifier, baseAd.webViewConfiguration)
        newWebView.setContainingActivity(activity)
        // Assigning to the base field means every later call, such as evaluateJavascript or
        // didTapBack, uses the new view.
        webView = newWebView

        webTrafficContainer.addView(webView, webViewParams)
    }
}
