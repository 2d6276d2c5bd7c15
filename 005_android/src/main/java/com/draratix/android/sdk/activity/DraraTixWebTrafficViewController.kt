/*
 * Runs a web-traffic offer screen by inflating its layout, putting the live web view where a
 * placeholder stub was, and wiring header and footer presenters to this controller. Presentation
 * callbacks arrive as suspend functions and switch to the main dispatcher before touching the
 * header. A countdown coroutine held in countdownJob lowers remainingSeconds once a second and
 * pushes formatted text to the header. Fullscreen events and overlays cancel the countdown, and
 * lifecycle or web events launch a new loop from the seconds left. setupViews must run before any
 * method that uses the lateinit views or presenters.
 */
package com.draratix.android.sdk.activity

import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LifecycleObserver
import com.draratix.android.R
import com.draratix.android.sdk.api.data.WebTrafficAd
import com.draratix.android.sdk.analytics.AnalyticsTracker
import com.draratix.android.sdk.footer.FooterContract
import com.draratix.android.sdk.footer.FooterFragment
import com.draratix.android.sdk.footer.FooterPresenter
import com.draratix.android.sdk.fullscreen.FullScreenController
import com.draratix.android.sdk.header.HeaderPresenter
import com.draratix.android.sdk.header.WebTrafficHeaderFragment
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.om.OmJsSessionScope
import com.draratix.android.sdk.powersavemode.PowerSaveModeObserver
import com.draratix.android.sdk.presentation.DefaultPresentationController
import com.draratix.android.sdk.presentation.ViewModelEventPublisher
import com.draratix.android.sdk.utility.CompletionCallback
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.NetworkRequestManager
import com.draratix.android.sdk.utility.WindowInsetsUtils
import com.draratix.android.sdk.webview.DraraTixWebView
import com.draratix.android.sdk.webview.WebViewDependencies
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DraraTixWebTrafficViewController(
    activity: DraraTixOfferViewerActivity,
    savedInstanceState: Bundle?,
    placementName: String,
    val offerData: WebTrafficAd,
    containingActivity: DraraTixOfferViewerActivity,
    analyticsTracker: AnalyticsTracker,
    private val footerUtility: NetworkRequestManager,
    webViewDependencies: WebViewDependencies,
    presentationController: DefaultPresentationController,
    omSession: OmJsSessionScope,
    powerSaveModeObserver: PowerSaveModeObserver,
    uiScope: CoroutineScope,
    networkController: NetworkController,
    completionCallback: CompletionCallback,
    viewModelEventPublisher: ViewModelEventPublisher,
    fullscreenController: FullScreenController
) : DraraTixBaseViewController(activity, savedInstanceState, containingActivity, presentationController, powerSaveModeObserver, webViewDependencies, omSession, offerData, uiScope, networkController, completionCallback, viewModelEventPublisher, fullscreenController), FooterContract.URLPresenter, FooterContract.NavigationPresenter, LifecycleObserver {

    private lateinit var webTrafficLayout: RelativeLayout
    private lateinit var webTrafficContainer: RelativeLayout
    private lateinit var offerContainer: RelativeLayout
    private lateinit var footerFragment: FooterFragment
    private lateinit var webTrafficHeaderFragment: WebTrafficHeaderFragment
    private lateinit var footerPresenter: FooterPresenter
    private lateinit var webTrafficHeaderPresenter: HeaderPresenter
    /**
     * Null before the first startCountdown; pausing cancels it rather than clearing it, so
     * handleLifecycleEvent and handleWebEvent can tell a stopped countdown from a missing one.
     */
    private var countdownJob: Job? = null
    /**
     * Shared by every tick loop, so a relaunched loop continues from where a cancelled one
     * stopped.
     */
    private var remainingSeconds: Int = 0
    /**
     * Holds the last loading state, which makes recreateWebView destroy the old view rather than
     * only stop and clear it.
     */
    private var pendingReload = false

    /**
     * Splits remainingSeconds and picks the shortest form, so 3725 gives 1 hour, 2 minutes and 5
     * seconds ("1:02:05"), 125 gives "2:05" and 45 gives ":45"; Locale.US keeps the digits the
     * same on every device locale.
     */
    private fun updateCountdownText() {
        val builder = StringBuilder()
        val minutes = remainingSeconds / 60
        val seconds = remainingSeconds % 60
        val hours = minutes / 60

        val remainingMins = minutes % 60

        when {
            hours > 0 -> builder.append(String.format(Locale.US, "%d:%02d:%02d", hours, remainingMins, seconds))
            remainingMins > 0 -> builder.append(String.format(Locale.US, "%d:%02d", remainingMins, seconds))
            else -> builder.append(String.format(Locale.US, ":%02d", seconds))
        }

        webTrafficHeaderPresenter.setCountDown(builder.toString())
    }

    /**
     *  Removes the current web view from its container, disposes of it and puts a newly
     *  initialised web view in the same place.
     */
    private suspend fun recreateWebView() {
        // Layout params are taken before removal so the new view gets the same size and position.
        val params = webView.layoutParams
        webTrafficContainer.removeView(webView)
        // A view removed mid-load is destroyed on the IO dispatcher and the flag is reset;
        // otherwise it is only stopped and emptied.
        if (pendingReload) {
            pendingReload = false
            withContext(Dispatchers.IO) {
                webView.wrappedWebView.destroy()
            }
        } else {
            webView.wrappedWebView.stopLoading()
            webView.clearContent()
        }

        // The replacement is built on the activity wrapper's base context and gets the
        // presentation's client and the event listener before it is added back.
        webView = DraraTixWebView((activity as ContextWrapper).baseContext).apply {
            initialize(presentation.webViewClient(), presentationController.eventListener)
            setContainingActivity(activity)
        }

        webTrafficContainer.addView(webView, params)
    }

    override fun onPresentationCreated(savedInstanceState: Bundle) {
        presentation.start()
    }

    override fun didTapIcon(index: Int) {
        DraraTixLog.d("DraraTixWebTrafficViewController", "did tap icon at index $index")
        presentation.onIconTapped(index)
    }

    override fun onDestroy() {
        // The parent check skips the removal when the view is already detached; detaching happens
        // before the base teardown.
        if (webView.parent != null) {
            webTrafficContainer.removeView(webView)
        }

        super.onDestroy()
    }

    override suspend fun handleTimerEvent(pageIndex: Int) {
        withContext(Dispatchers.Main) {
            // The header gets the page index before the prompt, so the prompt appears with the
            // current page set.
            webTrafficHeaderPresenter.setCurrentPage(pageIndex)
            webTrafficHeaderPresenter.showNextPrompt()
        }
    }

    override suspend fun handleFullscreenEvent() {
        withContext(Dispatchers.Main) {
            countdownJob?.cancel()
            webTrafficHeaderPresenter.pauseTimer()
        }
    }

    override suspend fun handleLifecycleEvent() {
        withContext(Dispatchers.Main) {
            // This restarts the tick loop only when a countdown job exists and was cancelled, as by
            // a fullscreen event. A running job is left alone. The loop keeps the remaining
            // seconds that were already counted.
            if(countdownJob?.isCancelled == true) {
                countdownJob = launch {
                    while(remainingSeconds > 0) {
                        delay(1_000)
                        remainingSeconds--
                        updateCountdownText()
                    }
                    // Unlike the loop in startCountdown, reaching zero here shows the next prompt.
                    webTrafficHeaderPresenter.showNextPrompt()
                }
            }
            // Runs whether or not a loop was relaunched, including when no countdown ever existed.
            webTrafficHeaderPresenter.resumeTimer()
        }
    }

    override suspend fun handleWebEvent() {
        withContext(Dispatchers.Main) {
            // The finish button is shown at once; a null job makes the check false, so only an
            // unfinished countdown is replaced with a loop that shows the button again at zero.
            webTrafficHeaderPresenter.showFinishButton()
            if (countdownJob?.isCompleted == false) {
                countdownJob?.cancel()
                webTrafficHeaderPresenter.resumeTimer()
                countdownJob = launch {
                    while(remainingSeconds > 0) {
                        delay(1_000)
                        remainingSeconds--

                        updateCountdownText()
                    }
                    webTrafficHeaderPresenter.showFinishButton()
                }
            }
        }
    }

    override suspend fun showPrompt() {
        withContext(Dispatchers.Main) {
            webTrafficHeaderPresenter.showNextPrompt()
        }
    }

    override suspend fun presentAlert(clickThroughUrl: String, adId: Int, campaignId: String) {
        withContext(Dispatchers.Main) {
            // In the first callback, conversion tracking and opening the click-through URL run as
            // two separate IO coroutines, so their order is not fixed; the second callback only
            // tracks the failure conversion.
            alert(adId, campaignId, {

                launch(Dispatchers.IO) {
                    presentation.onTrackConversionComplete()
                }
                launch(Dispatchers.IO) {
                    openOfferURL(clickThroughUrl)
                }
            }) {
                launch(Dispatchers.IO) {
                    presentation.onTrackFailureConversionComplete()
                }
            }
        }
    }

    override fun evaluateJavascript(javascriptString: String) {
        // The javascript: scheme is prefixed here, so callers pass bare script.
        webView.evaluateJavascript("javascript:$javascriptString")
    }

    override suspend fun showFullscreenOffer(adUrl: String) {
        withContext(Dispatchers.Main) {
            // Open overlay page
            if (overlayController.runBrowserTask(adUrl, condition = true)) {
                // Pause the countdown timer
                countdownJob?.cancel()
                webTrafficHeaderPresenter.pauseTimer()
            }
            setSpinnerVisible(false)
        }
    }

    override suspend fun setSpinnerVisible(visible: Boolean) {
        withContext(Dispatchers.Main) {
            if (visible) {
                webTrafficHeaderPresenter.showProgressSpinner()
            } else {
                webTrafficHeaderPresenter.hideProgressSpinner()
            }
        }
    }

    override suspend fun setNavigationEnabled(enabled: Boolean) {
        withContext(Dispatchers.Main) {
            webTrafficHeaderPresenter.setNavigationEnabled(enabled)
        }
    }
    /**
     * A true value shows the spinner and disables navigation, and false does the reverse; the
     * value is also kept for recreateWebView.
     */
    override suspend fun setLoadingState(it: Boolean) {
        withContext(Dispatchers.Main) {
            super.setLoadingState(it)
            setSpinnerVisible(it)
            setNavigationEnabled(!it)
            pendingReload = it
        }
    }

    override fun setupViews() {
        super.setupViews()

        // Inflates into the content container and swaps the webview_stub placeholder for the web
        // view, reusing the stub's layout params.
        webTrafficLayout = (activity.layoutInflater.inflate(R.layout.draratix_web_traffic, contentContainer(), true).findViewById(R.id.draratix_webtraffic) as RelativeLayout).apply {
            webTrafficContainer = (findViewById<RelativeLayout>(R.id.webtraffic_container).apply {
                val stubView = findViewById<View>(R.id.webview_stub)
                val layoutParams = stubView.layoutParams
                removeView(stubView)
                addView(webView, layoutParams)
            })
        }
        offerContainer = webTrafficLayout.findViewById(R.id.offer_container)

        val fullscreenWebViewContainer = (webTrafficLayout.findViewById(R.id.fullScreenVideoContainer) as RelativeLayout)

        // Pads the offer container for system bars and display cutouts.
        WindowInsetsUtils.applyWindowInsets(
            offerContainer,
            WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars()
        )

        // Both fragments are found by id in the activity's fragment manager; if one is missing,
        // the cast of null to a non-null type throws.
        footerFragment = ((activity as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.draratix_footer_fragment) as FooterFragment)

        webTrafficHeaderFragment = ((activity as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.header_fragment) as WebTrafficHeaderFragment)

        // This controller serves as both the URL presenter and the navigation presenter of the
        // footer.
        footerPresenter = FooterPresenter(this, this, offerData.footer, footerFragment, true, footerUtility)
        // The header presenter takes client parameters from the presentation, so presentation must
        // already exist when this runs.
        webTrafficHeaderPresenter = HeaderPresenter(offerData.header, webTrafficHeaderFragment, presentation.clientParams(), this)
    }

    override suspend fun startCountdown(remainingSeconds: Int) {
        withContext(Dispatchers.Main) {
            DraraTixLog.d("DraraTixWebTrafficViewController", "Starting Countdown Timer ($remainingSeconds)")
            val job = countdownJob
            // A new loop starts only when none exists or the last one has completed. For example,
            // startCountdown(30) during a running loop is ignored, seconds included, while a loop
            // cancelled by a pause counts as completed and restarts with the new value.
            if (job == null || job.isCompleted) {
                DraraTixLog.d("DraraTixWebTrafficViewController", "Starting count down timer")
                // Qualified because the parameter shadows the field of the same name.
                this@DraraTixWebTrafficViewController.remainingSeconds = remainingSeconds
                countdownJob =  launch {
                    while (this@DraraTixWebTrafficViewController.remainingSeconds > 0) {
                        delay(1_000)
                        // This loop ends silently at zero; prompts come from the loops in the
                        // event handlers.
                        this@DraraTixWebTrafficViewController.remainingSeconds--
                        updateCountdownText()
                    }

                }
            }
        }
    }

    override fun didTapBack() {
        // Back and forward act on the wrapped platform web view's own history.
        webView.wrappedWebView.goBack()
    }

    override fun didTapForward() {
        webView.wrappedWebView.goForward()
    }

    override fun didTapURL(urlString: String) {
        DraraTixLog.d("DraraTixWebTrafficViewController", "did tap url $urlString")
        // URL taps from the footer are passed on to the presentation.
        presentation.onUrlTapped(urlString)
    }

    override suspend fun loadOfferUrl(url: String) {
        withContext(Dispatchers.Main) {
            super.loadOfferUrl(url)
            // The header shows the URL only after the base class has started loading it.
            webTrafficHeaderPresenter.setCurrentUrl(url)
        }
    }
}
