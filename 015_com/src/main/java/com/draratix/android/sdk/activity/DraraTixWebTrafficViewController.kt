/*
 * Drives a multi-step web-traffic ad inside a shared web view. Once the catalog frame is posted
 * and an offer JSON arrives, a lazy deferred parses it into page steps and opens the first one.
 * Each step loads about:blank, then its real URL. When that page reports, or a load timeout fires,
 * a one-second countdown runs and the step's on-page-load JavaScript runs once. At zero the header
 * shows Next or Finish, and the header and footer presenters built in createLayout call back into
 * the navigation methods here. Lifecycle callbacks, timers and page callbacks share the pause
 * flag, countdown flags and step index, and are asserted to run on the main thread.
 */
package com.draratix.android.sdk.activity

import android.annotation.TargetApi
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.R
import com.draratix.android.sdk.analytics.AdProgressTracker
import com.draratix.android.sdk.analytics.AnalyticsEvent
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.api.data.HeaderFooterAd
import com.draratix.android.sdk.api.data.PageLoadUrl
import com.draratix.android.sdk.api.data.ViewingCompletion
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.footer.FooterContract
import com.draratix.android.sdk.footer.FooterFragment
import com.draratix.android.sdk.footer.FooterPresenterImpl
import com.draratix.android.sdk.fullscreen.FullscreenEvent
import com.draratix.android.sdk.header.NavigationPresenter
import com.draratix.android.sdk.header.WebTrafficHeaderFragment
import com.draratix.android.sdk.header.WebTrafficHeaderPresenter
import com.draratix.android.sdk.header.WebTrafficHeaderPresenterImpl
import com.draratix.android.sdk.model.PostDataEncoder
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.om.OmSession
import com.draratix.android.sdk.powersavemode.PowerSaveModeObserver
import com.draratix.android.sdk.presentation.AdState
import com.draratix.android.sdk.presentation.PresentationHandler
import com.draratix.android.sdk.presentation.PresentationStatusProvider
import com.draratix.android.sdk.tracking.PageTimeRecorder
import com.draratix.android.sdk.tracking.PageTimeTracker
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ImageCacheManager
import com.draratix.android.sdk.utility.InternetConnectionDialog
import com.draratix.android.sdk.utility.OperationResult
import com.draratix.android.sdk.utility.UrlValidator
import com.draratix.android.sdk.vast.VastResult
import com.draratix.android.sdk.webview.AdWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Class for managing the webtraffic activity for SDK
 */
internal class DraraTixWebTrafficViewController(
    activity: AppCompatActivity,
    savedInstanceState: Bundle?,
    distributorId: String,
    userId: String,
    ad: HeaderFooterAd,
    viewControllerListener: DraraTixBaseViewController.ViewControllerListener,
    eventController: EventController,
    imageCacheManager: ImageCacheManager,
    hyprWebView: AdWebView,
    clientErrorController: ClientErrorController,
    activityResultListener: PresentationHandler,
    placementName: String,
    catalogFrameParams: String,
    openMeasurementController: OmSession?,
    trampolineFlow: SharedFlow<VastResult>,
    pageTimeRecorder: PageTimeRecorder,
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
    activity = activity,
    savedInstanceState = savedInstanceState,
    listener = viewControllerListener,
    activityResultListener = activityResultListener,
    placementName = placementName,
    powerSaveMode = powerSaveMode,
    adProgressTracking = adProgressTracking,
    webView = hyprWebView,
    openMeasurementController = openMeasurementController,
    adPlacementType = ad,
    coroutineScope = scope,
    threadAssert = assert,
    networkConnectionMonitor = networkConnectionMonitor,
    htmlString = catalogFrameParams,
    internetConnectionDialog = internetConnectionDialog,
    adStateTracker = adStateTracker,
    jsEngine = jsEngine,
    fullScreenFlow = fullScreenFlow
), FooterContract.URLPresenter,
    FooterContract.NavigationPresenter,
    NavigationPresenter {

    companion object {
        var instanceCounter = 0
    }

    //<editor-fold defaultstate="collapsed" desc="Member Data">
    private val userId: String
    // The flags and sub-objects of this ad drive most branches below: enabledFlag picks how
    // finishWebTraffic completes, visibleFlag gates the trampoline wait, the ad state and page
    // filtering, and footer, webTrafficHeader and catalogFrame configure the presenters and the
    // posted frame.
    private val adUnit: HeaderFooterAd
    private val eventController: EventController
    private val imageCacheManager: ImageCacheManager
    private val clientErrorController: ClientErrorController
    // onStart waits for the first value of this flow before posting the catalog frame when
    // adUnit.visibleFlag is set.
    private val trampolineFlow: SharedFlow<VastResult>

    // Creates a new PageTimeTracker for each step URL opened in openWebPage.
    private var pageTimeRecorder: PageTimeRecorder
    // Set by startOmSession; when true, onWebTrafficReceived waits one second before starting the
    // web traffic load.
    private var sessionDataReceived = false

    // UI elements
    private lateinit var footerFragment: FooterFragment
    // Created in createLayout; as a lateinit property, any use before createLayout throws
    // UninitializedPropertyAccessException.
    lateinit var footerPresenter: FooterContract.Presenter
    private lateinit var webTrafficHeaderFragment: WebTrafficHeaderFragment
    lateinit var webTrafficHeaderPresenter: WebTrafficHeaderPresenter
    private lateinit var webTrafficContainer: RelativeLayout
    private lateinit var webTrafficLayout: RelativeLayout

    // Assigned only after a successful parse in webTrafficLoadDeferred, just before the first
    // openWebPage; openWebPage, the countdown and runStepJavaScript all read it and must not run
    // earlier.
    lateinit var webTrafficObject: ViewingCompletion
    // Armed per step in openWebPage; cancelled by onPageStarted when the real page reports,
    // otherwise after the maximum wait it treats the step as loaded.
    private var pageLoadTimeoutJob: Job? = null
    // The single countdown; startCountDownTimer will not launch another while this one has not
    // completed, and onPause cancels it.
    private var countDownJob: Job? = null

    // index for the url in webtraffic this is currently working on
    private var currentStepIndex = 0
    // flag if the current "step" is fully loaded
    private var stepCompleted = false
    // Used to track if a web traffic step was ready for counting
    private var stepReady = false
    // keep a list of all the executed JS steps
    private var executedJsSteps: MutableList<Int> = ArrayList()
    // Used to know when to clear history.
    private var clearHistoryOnLoad = false

    // Step URL to load once about:blank has reported in onPageStarted; while non-null, reports for
    // any other URL are ignored.
    private var urlAfterBlank: String? = null

    // Seconds left on the current step, reset to minimumVisitTimeInSeconds in openWebPage and
    // decremented by the countdown; onNextClicked refuses to advance while it is above zero.
    private var remainingSeconds = 0
    // True while a countdown is owed or in progress; onResume restarts the timer when it is set,
    // which continues a countdown cancelled by onPause or deferred because the page loaded while
    // paused.
    private var countDownRunning = false

    // Tracker for the current step only; stopped, reported and cleared when moving to the next
    // step or finishing.
    private var pageTimeTracker: PageTimeTracker? = null

    // pause handling
    private var isPaused = false

    // Lets finishWebTraffic ignore a repeat call while the completion event from an earlier call
    // is still being tracked.
    private var completionJob: Job? = null

    // Waits on trampolineFlow from onStart; cancelled in onDestroy so it cannot post the catalog
    // frame afterwards.
    private var trampolineJob: Job? = null

    // Set when a step URL is opened and cleared by onPageLoaded, where it only affects logging.
    private var startedWebTrafficUrl = false

    //</editor-fold>

    init {
        // Keeps the constructor arguments that are not handed to the base class.
        this.userId = userId
        this.adUnit = ad
        this.eventController = eventController
        this.imageCacheManager = imageCacheManager
        this.clientErrorController = clientErrorController
        this.trampolineFlow = trampolineFlow
        this.pageTimeRecorder = pageTimeRecorder
    }

    // After the base restore, a completed ad reloads its final content instead of resuming steps:
    // recoveryParam is posted as the catalog frame body if present, otherwise thankYouUrl is
    // loaded.
    override fun restoreState(savedInstanceState: Bundle) {
        super.restoreState(savedInstanceState)
        if (adCompleted) {
            recoveryParam?.let {
                loadHtmlContent(it)
            } ?: run {
                if (thankYouUrl != null) {
                    DraraTixLog.d("loading thank you url")
                    webView.loadUrl(thankYouUrl!!, null)
                } else {
                    // A completed ad with neither recovery content nor a thank-you URL has nothing
                    // to show, so an internal error is reported and the UNKNOWN event tracked.
                    clientErrorController.sendClientError(
                        ErrorType.HYPRErrorTypeSDKInternalError,
                        "thank you url cannot be null, when payout is complete.",
                        4
                    )
                    launch {
                        trackAnalyticsEvent(AnalyticsEvent.UNKNOWN)
                    }
                }
            }
        } else {
            // A restored ad that had not completed is not resumed mid-step: it is marked completed
            // and tracked as UNKNOWN.
            launch {
                setAdCompleted(true)
                trackAnalyticsEvent(AnalyticsEvent.UNKNOWN)
            }
        }
    }

    /**
     * Pause the web view
     */
    override fun onPause() {
        // Cancelling countDownJob leaves remainingSeconds and countDownRunning unchanged, so
        // onResume continues the countdown from the same whole second; the partly elapsed second
        // is not counted.
        sendLifecycleEvent("onPause")
        isPaused = true
        threadAssert.runningOnMainThread()
        countDownJob?.cancel()
        pageTimeTracker?.setPaused(true)
    }

    /**
     * Resumes the pending web traffic load and the count down timer.
     */
    override fun onResume() {
        super.onResume()
        val job = webTrafficLoadDeferred
        // Starts the lazy web traffic load when the offer JSON arrived while paused; a deferred
        // that is already running or finished is left alone.
        if (webTrafficJson != null && !job.isActive && !job.isCompleted) {
            job.start()
        }

        isPaused = false
        // countDownRunning is set either by a page load or timeout that happened while paused or
        // by a countdown that onPause interrupted; in both cases the timer resumes with the
        // remaining seconds.
        if (countDownRunning) {
            if (!startCountDownTimer()) {
                DraraTixLog.v("Count down timer not started, a timer is already active")
            }
        }
        pageTimeTracker?.setPaused(false)
    }

    /**
     * Overridden method for handling back button logic
     */
    override fun onBackPressed() {
        // Back walks web history only while that history belongs to the current step (no clear
        // pending), the step is not completed and payout is not complete; otherwise it closes
        // through BACK_PRESSED once adFinished is set, and is ignored before that.
        if (!clearHistoryOnLoad && webView.webView.canGoBack() && !stepCompleted && !payoutComplete) {
            webView.webView.goBack()
        } else if (adFinished) {
            launch {
                trackAnalyticsEvent(AnalyticsEvent.BACK_PRESSED)
            }
        } else {
            DraraTixLog.d("This ad is non-closable.")
        }
    }

    /**
     * Cancels pending jobs and removes the web view
     */
    override fun onDestroy() {
        // Cancels the pending completion and trampoline jobs so neither can track an event or post
        // content after destruction.
        completionJob?.cancel()
        completionJob = null
        trampolineJob?.cancel()
        trampolineJob = null

        // Detaches the shared web view from this container only while it is still attached.
        if (webView.parent != null) {
            webTrafficContainer.removeView(webView)
        }
        super.onDestroy()
    }

    // With adUnit.enabledFlag the finish is reported through the UNKNOWN event, at most one at a
    // time; otherwise the controller itself shows the completion page.
    fun finishWebTraffic() {
        threadAssert.runningOnMainThread()
        if (adUnit.enabledFlag) {
            completionJob?.let { job ->
                if (job.isActive) {
                    DraraTixLog.d("Currently processing the completion request")
                    return
                }
            }
            completionJob = launch {
                trackAnalyticsEvent(AnalyticsEvent.UNKNOWN)
            }
        } else {
            // Loading stops before reset and the completion load; stepReady false keeps the
            // completion page from starting a countdown or step scripts when visibleFlag is off,
            // and clearHistoryOnLoad makes onPageStarted drop the step history so back cannot
            // return to it.
            webView.webView.stopLoading()
            stepReady = false
            stepCompleted = true
            clearHistoryOnLoad = true
            webTrafficHeaderPresenter.showCloseOnly()
            adFinished = true
            webView.reset()
            webView.loadUrl(webTrafficObject.completionUrl)
        }
    }

    // Besides the base handling, enabling closability switches the header to show only the close
    // control; disabling leaves the header unchanged.
    override fun updateClosable(enableClosable: Boolean, showCloseTimer: Boolean) {
        super.updateClosable(enableClosable, showCloseTimer)
        if (enableClosable) {
            webTrafficHeaderPresenter.showCloseOnly()
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun createLayout() {
        // Inflates the web traffic layout into adViewLayout, then finds the header and footer
        // fragments in the activity's fragment manager; if either is missing a
        // NullPointerException is thrown and no presenters are built.
        super.createLayout()

        // Inflate the layout
        val layoutInflater = activity.layoutInflater
        webTrafficLayout =
            layoutInflater.inflate(
                R.layout.draratix_web_traffic,
                adViewLayout,
                true
            )
                .findViewById(R.id.draratix_webtraffic)

        webTrafficContainer = this.webTrafficLayout.findViewById(R.id.webtraffic_container)

        // The web view takes the place and layout params of the webview_stub placeholder, so it
        // sits where the layout puts that stub.
        val currentContainer = webTrafficContainer.findViewById<View>(R.id.webview_stub)
        val layoutParams = currentContainer.layoutParams
        webTrafficContainer.removeView(currentContainer)
        webTrafficContainer.addView(webView, layoutParams)

        val offerContainer: RelativeLayout = webTrafficLayout.findViewById(R.id.offer_container)
        val fullScreenContainer: RelativeLayout = webTrafficLayout.findViewById(R.id.fullScreenVideoContainer)

        // get the footer fragment
        val footerFragment = activity.supportFragmentManager.findFragmentById(
            R.id.draratix_footer_fragment
        )
        if (footerFragment != null) {
            this.footerFragment = footerFragment as FooterFragment
        } else {
            throw NullPointerException("null cannot be cast to non-null type com.draratix.android.sdk.footer.FooterFragment")
        }

        // get the header fragment
        val headerFragment = activity.supportFragmentManager.findFragmentById(
            R.id.header_fragment
        )
        if (headerFragment != null) {
            this.webTrafficHeaderFragment = headerFragment as WebTrafficHeaderFragment
        } else {
            throw NullPointerException("null cannot be cast to non-null type com.draratix.android.sdk.header.WebTrafficHeaderFragment")
        }
        // This controller is passed as both the URL and the navigation presenter, so footer taps
        // arrive at didTapForward, didTapBack and didTapURL.
        footerPresenter = FooterPresenterImpl(
            this,
            this,
            adUnit.footer,
            this.footerFragment,
            true,
            imageCacheManager
        )

        // The header gets adFinished as it is at this moment and this controller for its Next,
        // Finish and Close callbacks.
        webTrafficHeaderPresenter =
            WebTrafficHeaderPresenterImpl(
                adUnit.webTrafficHeader,
                webTrafficHeaderFragment,
                adFinished,
                this
            )
    }

    // closeAd here only sets the initial ad state. With visibleFlag the catalog frame is posted
    // after the first trampoline value; otherwise it is posted at once.
    override fun onStart() {
        closeAd()
        if (adUnit.visibleFlag) {
            threadAssert.runningOnMainThread()
            DraraTixLog.d("Wait for trampoline")
            trampolineJob = launch {
                trampolineFlow.first()
                loadHtmlContent(null)
            }
        } else {
            loadHtmlContent(null)
        }
    }

    // Records the ad state only: Started when visibleFlag is set, Proscenium otherwise.
    override fun closeAd() {
        if (adUnit.visibleFlag) {
            updateAdState(AdState.Started)
        } else {
            updateAdState(AdState.Proscenium)
        }
    }

    // Opens step urlIndex. The index must lie within webTrafficObject.urls; a larger index is
    // flagged through threadAssert and finishes the ad instead, so an offer with no usable URLs
    // finishes as soon as openWebPage(0) runs.
    fun openWebPage(urlIndex: Int) {
        threadAssert.runningOnMainThread()
        DraraTixLog.d("Open Web Page: $urlIndex")

        if (urlIndex >= webTrafficObject.urls.size) {
            threadAssert.shouldNeverBeCalled("Webtraffic url index exceeded.")
            finishWebTraffic()
            return
        }
        val url = webTrafficObject.urls[urlIndex].url
        startedWebTrafficUrl = true

        // An invalid URL stops the flow at this step: the ad becomes closable with a close-only
        // header, the error is reported, and no load, tracker or timeout starts.
        if (!UrlValidator.isValidUrl(url)) {
            super.updateClosable(true, true)
            webTrafficHeaderPresenter.showCloseOnly()
            clientErrorController.sendClientError(
                ErrorType.HYPRErrorInvalidURL,
                "The webtraffic url $url is invalid",
                3
            )
            return
        }
        webTrafficHeaderPresenter.updatePageIndex(urlIndex)

        // The history of earlier steps is cleared when this step's page reports, so back cannot
        // leave the step.
        clearHistoryOnLoad = true
        // Stop the earlier url from loading
        webView.webView.stopLoading()

        // start(isPaused) lets the tracker begin paused when the step opens while the activity is
        // paused.
        pageTimeTracker = pageTimeRecorder.createTracker(url)
        pageTimeTracker?.start(isPaused)
        // The step URL is not loaded here; it waits in urlAfterBlank until onPageStarted sees
        // about:blank report.
        webView.loadUrl("about:blank", null)
        urlAfterBlank = url
        webView.requestFocus()

        // show loading progressbar
        webTrafficHeaderPresenter.showProgressSpinner()

        if (adUnit.footer.hideOnPageLoad) {
            footerPresenter.setVisible(false)
        }

        // start the countdown for the page loading to stall
        pageLoadTimeoutJob = launch {
            // If the page has not reported within maximumPageLoadWaitTimeInSeconds (10 gives a
            // 10000 ms delay), the step is treated as loaded: its scripts run, the tracker records
            // TIMED_OUT and the countdown starts or is deferred until resume.
            delay(webTrafficObject.maximumPageLoadWaitTimeInSeconds * 1000L)

            if (!isActive) {
                return@launch
            }

            DraraTixLog.d("webview maximum page load wait time hit")
            runStepJavaScript()
            pageLoadTimeoutJob = null
            pageTimeTracker?.setLoadState(PageTimeTracker.LoadState.TIMED_OUT)
            pageTimeTracker?.onLoadFinished(isPaused)

            // While paused, only remember that the count down should run on resume.
            if (isPaused) {
                countDownRunning = true
            } else if (!startCountDownTimer()) {
                DraraTixLog.v("Count down timer not started, a timer is already active")
            }
        }

        // Each step restarts its visit time; with minimumVisitTimeInSeconds 30, Next or Finish
        // appears after 30 one-second ticks once the countdown starts.
        remainingSeconds = webTrafficObject.minimumVisitTimeInSeconds

        // track the loading of the url
        launch {
            // Reports the opened step URL tagged with the offer's viewingId.
            eventController.trackWebTrafficUrl(
                url,
                webTrafficObject.viewingId
            )
        }
    }

    // Returns false and changes nothing while an earlier countdown job has not completed;
    // otherwise launches a loop that ticks once a second from remainingSeconds to zero. With
    // remainingSeconds already 0 the job ends at once without touching countDownRunning or the
    // buttons.
    fun startCountDownTimer(): Boolean {
        threadAssert.runningOnMainThread()

        if (countDownJob?.isCompleted == false) {
            return false
        }

        DraraTixLog.d("Starting count down timer")
        countDownJob = launch {
            // Alternates between a wait phase (check for time left, then sleep one second) and a
            // tick phase (decrement and update the header).
            var isCountDowning = false
            while (true) {
                if (!isCountDowning) {
                    if (remainingSeconds <= 0) {
                        break
                    }
                    countDownRunning = true
                    isCountDowning = true
                    delay(1000)
                } else {
                    // Stops before decrementing if the job has been cancelled.
                    if (!isActive) {
                        break
                    }
                    remainingSeconds--
                    if (remainingSeconds <= 0) {
                        DraraTixLog.d("CountDownTimer fired!")

                        // update the UI so the next button is displayed
                        threadAssert.runningOnMainThread()

                        // check to see if this is the final step
                        if (currentStepIndex == webTrafficObject.urls.size - 1) {
                            // currentStepIndex equal to urls.size - 1 marks the last step; with 3
                            // URLs, index 2 shows Finish and indexes 0 and 1 show Next.
                            webTrafficHeaderPresenter.showFinishButton()
                        } else {
                            webTrafficHeaderPresenter.showNextButton()
                        }
                        // Clearing both flags makes the next pass see zero seconds and leave the
                        // loop, and keeps onResume from restarting a finished countdown.
                        countDownRunning = false
                        isCountDowning = false
                    } else {
                        // update the count down labels
                        threadAssert.runningOnMainThread()

                        val countDownLabelText = StringBuilder()

                        // Splits remainingSeconds into parts: 3725 gives 5 s, (3720 / 60) % 60 = 2
                        // min and (62 - 2) / 60 = 1 h, shown as 1:02:05, while 125 shows 2:05 and
                        // 45 shows :45.
                        val seconds = remainingSeconds % 60
                        val minutes = (remainingSeconds - seconds ) / 60 % 60
                        val hours = (((remainingSeconds - seconds ) / 60) - minutes ) / 60

                        if (hours > 0) {
                            countDownLabelText.append(
                                String.format(
                                    Locale.US,
                                    "%d:%02d:%02d",
                                    hours,
                                    minutes,
                                    seconds
                                )
                            )
                        } else if (minutes > 0) {
                            countDownLabelText.append(
                                String.format(
                                    Locale.US,
                                    "%d:%02d",
                                    minutes,
                                    seconds
                                )
                            )
                        } else {
                            countDownLabelText.append(
                                String.format(
                                    Locale.US,
                                    ":%02d",
                                    seconds
                                )
                            )
                        }
                        webTrafficHeaderPresenter.setCountDownText(countDownLabelText.toString())
                        isCountDowning = false
                    }
                }
            }
        }
        return true
    }

    // Runs each on_page_load_js snippet of the current step as a javascript: URL, at most once per
    // step index because the index is recorded first; the page report and the load timeout both
    // call this, and whichever comes first runs the scripts.
    fun runStepJavaScript() {
        threadAssert.runningOnMainThread()
        val urlSteps = webTrafficObject.urls
        // js count down has started.
        if (!executedJsSteps.contains(currentStepIndex)) {
            executedJsSteps.add(currentStepIndex)
            val jsSteps = urlSteps[currentStepIndex].onPageLoadJs
            for (jsStep in jsSteps) {
                DraraTixLog.d("Executing JavaScript: $jsStep")
                webView.loadUrl("javascript:$jsStep")
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="FooterContract.URLPresenter Implementation">
    override fun didTapForward() {
        webView.webView.goForward()
    }

    override fun didTapBack() {
        webView.webView.goBack()
    }

    // Footer URL taps go to the base class's sendWindowOpenAttempt instead of loading in this web
    // view.
    override fun didTapURL(url: String) {
        DraraTixLog.d("did tap url $url")
        sendWindowOpenAttempt(url)
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="NavigationPresenter Implementation">
    override fun onNextClicked() {
        // Advancing is refused while time remains on the step. Otherwise the step's tracker is
        // stopped and reported and the next index opened, which finishes the ad once the index
        // passes the last URL.
        if (remainingSeconds > 0) {
            threadAssert.shouldNeverBeCalled("There is still $remainingSeconds in the webtraffic step.")
            return
        }

        currentStepIndex++
        countDownRunning = false

        // clean up
        pageTimeTracker?.stop()
        pageTimeTracker?.report()
        pageTimeTracker = null

        openWebPage(currentStepIndex)
    }

    // Hides Finish before completion starts, reports the last step's page time, then finishes.
    override fun onFinishClicked() {
        webTrafficHeaderPresenter.hideFinishButton()

        // clean up
        pageTimeTracker?.stop()
        pageTimeTracker?.report()
        pageTimeTracker = null
        finishWebTraffic()
    }

    // Close is handled only through the NATIVE_CLOSE_BUTTON event; no step state changes here.
    override fun onCloseClicked() {
        launch {
            DraraTixLog.d("didTapClose")
            trackAnalyticsEvent(AnalyticsEvent.NATIVE_CLOSE_BUTTON)
        }
    }
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc="WebViewClientListener implementation">
    fun loadHtmlContent(content: String?) {
        // Posts to the catalog frame URL with content as the body when given (restored recovery
        // content), otherwise with the encoded catalogFrameParams.
        val url = adUnit.catalogFrame.buildUrl()
        val html = content ?: PostDataEncoder.encode(catalogFrameParams)
        webView.postUrl(url, html.toByteArray())
    }

    // Blanks the web view and shows the connection dialog, whose callback tracks UNKNOWN; while
    // the dialog shows, onPageStarted stops before the tracker and step logic.
    fun showNetworkErrorDialog() {
        DraraTixLog.d("Show network error dialog.")
        webView.loadUrl("about:blank", null)

        internetConnectionDialog.show(activity) {
            launch {
                trackAnalyticsEvent(AnalyticsEvent.UNKNOWN)
            }
        }
    }

    // Completes the blank-then-URL handshake from openWebPage. While urlAfterBlank is set, the
    // about:blank report loads the real URL and reports for any other URL are ignored. Afterwards
    // a report cancels the load timeout, marks the page loaded, clears step history once and
    // refreshes the footer arrows.
    override fun onPageStarted(url: String) {
        threadAssert.runningOnMainThread()
        DraraTixLog.d("setupWebView - onPageFinished for url - $url")
        if (urlAfterBlank != null) {
            if (url == "about:blank") {
                urlAfterBlank?.let {
                    DraraTixLog.d("stepToLoadAfterBlank = $it")
                    urlAfterBlank = null
                    webView.loadUrl(it)
                    return
                }
            } else {
                DraraTixLog.d("Ignoring finish.  Waiting on finish from about:blank")
                return
            }
        }

        pageLoadTimeoutJob?.cancel()
        if (internetConnectionDialog.isShowing()) {
            return
        }
        // Runs only after the handshake and with no connection dialog showing.
        pageTimeTracker?.setLoadState(PageTimeTracker.LoadState.LOADED)
        pageTimeTracker?.onLoadFinished(isPaused)

        // clear the history if need be.
        if (clearHistoryOnLoad) {
            DraraTixLog.d("Clearing history for page loaded with url $url")
            webView.webView.clearHistory()
            clearHistoryOnLoad = false
        }

        // update navigation buttons
        footerPresenter.enableBackwardNavigation(webView.webView.canGoBack())
        footerPresenter.enableForwardNavigation(webView.webView.canGoForward())

        // web traffic has not loaded this.
        if (url == "about:blank" || (!stepReady && !adUnit.visibleFlag)) {
            // about:blank never starts a step, and with visibleFlag off, pages that report before
            // the offer is parsed (stepReady still false) are skipped too.
            return
        }

        // While paused, only remember that the count down should run on resume.
        if (isPaused) {
            // While paused only the flag is set; onResume then starts the timer, and the step
            // scripts are not run on this path.
            countDownRunning = true
            return
        }

        if (!startCountDownTimer()) {
            DraraTixLog.v("Count down timer not started, a timer is already active ")
        }

        runStepJavaScript()
    }

    // A reported load error marks the ad finished, so back closes the ad through BACK_PRESSED once
    // web history can no longer be used.
    override fun onJsError(message: String, errorCode: Int, url: String) {
        DraraTixLog.e("onReceivedError called with description - $message for url - $url")
        adFinished = true
    }

    // Only logs and clears startedWebTrafficUrl.
    override fun onPageLoaded(url: String) {
        DraraTixLog.d("onPageStarted for url: $url")
        if (startedWebTrafficUrl) {
            DraraTixLog.d("onPageStarted called for web traffic url. startNewActivityIfApplicable() will not be called.")
        }
        startedWebTrafficUrl = false
    }
    //</editor-fold>

    override fun evaluateJavascript(script: String) {
        // Runs the script in the current page by loading it as a javascript: URL.
        webView.loadUrl("javascript:$script", null)
    }

    // Recording that OM session data arrived makes the web traffic start wait one second (see
    // onWebTrafficReceived).
    override fun startOmSession(sessionData: String) {
        super.startOmSession(sessionData)
        sessionDataReceived = true
    }

    // Before the offer is parsed (stepReady false) the page scrolls back to the top on a
    // configuration change; step pages keep their scroll position.
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (!stepReady) {
            webView.webView.scrollTo(0, 0)
        }
    }

    // Latest offer JSON, read once when webTrafficLoadDeferred starts, so it must be set before
    // the deferred is started.
    private var webTrafficJson: String? = null

    // Stores the JSON and starts the lazy load unless the ad is closed or paused; after a paused
    // skip, onResume starts it. Because a Deferred runs once, a later call only replaces the
    // stored JSON.
    override fun onWebTrafficReceived(webTrafficJson: String) {
        launch {
            DraraTixLog.d("startWebtraffic")
            this@DraraTixWebTrafficViewController.webTrafficJson = webTrafficJson
            if (sessionDataReceived) {
                DraraTixLog.d("Delaying WT by 1s for OM to finish processing ")
                delay(1000)
            }

            if (!adClosed && !isPaused) {
                if (!webTrafficLoadDeferred.isActive && !webTrafficLoadDeferred.isCompleted) {
                    adStateTracker.setAdState(AdState.Started)
                    webTrafficLoadDeferred.start()
                }
            }
        }
    }

    // Lazy deferred on the main dispatcher that runs at most once: it parses the offer, reports
    // and shows the connection dialog on failure, and on success sets up the web view and opens
    // step currentStepIndex.
    private val webTrafficLoadDeferred: Deferred<Unit> = async(context = Dispatchers.Main, start = CoroutineStart.LAZY) {
        // If started with no JSON it completes at once and cannot be started again.
        val webTrafficJson = webTrafficJson ?: return@async
        // Parse and validate the web traffic offer
        val offer: OperationResult<ViewingCompletion> = run parse@{
            try {
                val jsonObject = JSONObject(webTrafficJson)
                // getString throws JSONException for a missing key, which the outer catch turns
                // into a failure; present but empty values fail explicitly.
                val viewingId = jsonObject.getString("viewing_id")
                if (viewingId.isEmpty()) {
                    return@parse OperationResult.Failure("Webtraffic Viewing ID invalid", 1, null)
                }
                val completionUrl = jsonObject.getString("completion_url")
                if (completionUrl.isEmpty()) {
                    return@parse OperationResult.Failure("Webtraffic completion url is empty", 2, null)
                }
                // optInt yields 0 for a missing or non-numeric value, so both are rejected by the
                // > 0 check, as are negatives.
                val minimumVisitTime = jsonObject.optInt("minimum_visit_time_in_seconds")
                if (minimumVisitTime <= 0) {
                    return@parse OperationResult.Failure("Webtraffic minimum visit wait time is invalid", 5, null)
                }
                val maximumPageLoadWaitTime = jsonObject.optInt("maximum_page_load_wait_time_in_seconds")
                if (maximumPageLoadWaitTime <= 0) {
                    return@parse OperationResult.Failure("Webtraffic maximum page load wait time is invalid", 5, null)
                }
                val urls = ArrayList<PageLoadUrl>()
                val urlArray = jsonObject.optJSONArray("urls")
                if (urlArray != null) {
                    for (i in 0 until urlArray.length()) {
                        // Each entry is taken as a string and parsed as its own JSON object; an
                        // empty entry or one that fails to parse is dropped instead of failing the
                        // offer, so urls can end up shorter than the array or empty.
                        val urlJson = urlArray.getString(i)
                        val urlResult: OperationResult<PageLoadUrl> = if (urlJson.isNullOrEmpty()) {
                            OperationResult.Failure("Webtraffic URL json is null or empty", 0, null)
                        } else {
                            try {
                                val urlObject = JSONObject(urlJson)
                                val url = urlObject.getString("url")
                                val onPageLoadJs = ArrayList<String>()
                                val jsArray = urlObject.optJSONArray("on_page_load_js")
                                if (jsArray != null) {
                                    for (j in 0 until jsArray.length()) {
                                        onPageLoadJs.add(jsArray.getString(j))
                                    }
                                }
                                OperationResult.Success(PageLoadUrl(url, onPageLoadJs))
                            } catch (e: JSONException) {
                                OperationResult.Failure("JSON Exception parsing Webtraffic URL.", 1, e)
                            }
                        }
                        if (urlResult is OperationResult.Success) {
                            urls.add(urlResult.value)
                        }
                    }
                }
                OperationResult.Success(
                    ViewingCompletion(completionUrl, viewingId, minimumVisitTime, maximumPageLoadWaitTime, urls)
                )
            } catch (e: JSONException) {
                OperationResult.Failure("JSON Exception parsing webtraffic offer", 0, e)
            }
        }
        // Every failure, whatever its cause, is reported as an internal error and shown as the
        // connection dialog, ending the deferred.
        val webTrafficOfferObject = when (offer) {
            is OperationResult.Success -> {
                offer.value
            }
            is OperationResult.Failure -> {
                DraraTixLog.e("Error with displaying webtraffic ad.")
                clientErrorController.sendClientError(
                    ErrorType.HYPRErrorTypeSDKInternalError,
                    "Error with displaying ad because WebTrafficObject is null.",
                    3
                )
                showNetworkErrorDialog()
                return@async
            }
        }

        adProgressTracking.trackWebTrafficStarted(webTrafficOfferObject.viewingId)

        // setup the web view
        threadAssert.runningOnMainThread()
        // The web view is initialised and stepReady set before the first page opens, so
        // onPageStarted treats that page as a step.
        webView.initialize()
        stepReady = true

        // Token and viewing id are sent in a separate job, only when metadata exists and
        // visibleFlag is set.
        adMetadata?.let {
            if (adUnit.visibleFlag) {
                this@DraraTixWebTrafficViewController.launch {
                    sendTokenAndViewingId(this@DraraTixWebTrafficViewController, it.token, webTrafficOfferObject.viewingId)
                }
            }
        }
        // Must be assigned before openWebPage, which reads the URLs and timings from it.
        this@DraraTixWebTrafficViewController.webTrafficObject = webTrafficOfferObject
        webTrafficHeaderPresenter.updatePageCount(webTrafficOfferObject.urls.size)
        openWebPage(currentStepIndex)
        // Set after the first page opens; restoreState loads it for a completed ad that has no
        // recovery content.
        thankYouUrl = webTrafficOfferObject.completionUrl
    }
}
