/*
 * Plays a cached VAST video ad full screen on top of the base controller's layout. The constructor
 * reads the preloaded ad record, parses its VAST ad and starts VAST tracking. onStart sets up
 * audio focus and collects trampolineFlow for the viewing id and thank-you URL. The first onResume
 * calls resumeVideo, which sees no VideoView yet and launches prepareVideo; that builds the view
 * and overlays and loads the file. The prepared callback then starts Open Measurement and
 * impression tracking and calls resumeVideo again, which starts playback. Pausing cancels the two
 * polling jobs and saves the position; natural completion or a skip tap marks the ad skipped and
 * launches VastCompletionJob.
 */
package com.draratix.android.sdk.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Surface
import android.view.View
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.R
import com.draratix.android.sdk.analytics.AdProgressTracker
import com.draratix.android.sdk.analytics.AnalyticsEvent
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.api.data.AdRecord
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.fullscreen.FullscreenEvent
import com.draratix.android.sdk.graphics.LearnMoreButton
import com.draratix.android.sdk.graphics.SkipController
import com.draratix.android.sdk.graphics.VideoControllerView
import com.draratix.android.sdk.model.vast.AdVerification
import com.draratix.android.sdk.model.vast.VastAd
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.om.OmSession
import com.draratix.android.sdk.powersavemode.PowerSaveModeObserver
import com.draratix.android.sdk.presentation.AdState
import com.draratix.android.sdk.presentation.PresentationHandler
import com.draratix.android.sdk.presentation.PresentationStatusProvider
import com.draratix.android.sdk.preload.PreloadManager
import com.draratix.android.sdk.tracking.ProgressListener
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.InternetConnectionDialog
import com.draratix.android.sdk.vast.ProgressTracker
import com.draratix.android.sdk.vast.VastResult
import com.draratix.android.sdk.vast.VastTracker
import com.draratix.android.sdk.webview.AdWebView
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Most collaborators are passed straight to the base controller; the ones kept as properties here
 * are used for cache lookups, error logging, tracking and network requests made by the video flow.
 */
internal class DraraTixVastViewController(
    activity: AppCompatActivity,
    savedInstanceState: Bundle?,
    private val ad: Ad,
    private val eventController: EventController,
    private val cacheController: PreloadManager,
    draraTixBaseViewControllerListener: DraraTixBaseViewController.Listener,
    private val clientErrorController: ClientErrorController,
    activityResultListener: PresentationHandler,
    placementName: String,
    private val trackingDelegate: ProgressListener,
    openMeasurementController: OmSession?,
    private val omCustomData: String,
    val trampolineFlow: SharedFlow<VastResult>,
    adProgressTracking: AdProgressTracker,
    private val networkController: NetworkController,
    powerSaveMode: PowerSaveModeObserver,
    scope: CoroutineScope,
    assert: ThreadAssert,
    internetConnectionDialog: InternetConnectionDialog,
    networkConnectionMonitor: NetworkConnectionMonitor,
    webView: AdWebView,
    adStateTracker: PresentationStatusProvider,
    jsEngine: JsEngine,
    fullScreenFlow: SharedFlow<FullscreenEvent>,
    catalogFrameParams: String,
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
    fullScreenFlow = fullScreenFlow,
    catalogFrameParams = catalogFrameParams,
) {

    // Assigned only in prepareVideo, and only when the cached file path resolves, so onDestroy,
    // pauseVideo, resumeVideo and showErrorDialog check isInitialized before touching it.
    lateinit var videoView: VideoView

    // Taken from the parsed VAST ad; when it stays null, setupOverlays creates no learn-more
    // button.
    private var clickThroughUrl: String? = null

    // Stays null unless the VAST ad is skippable, so every use goes through a safe call.
    private var skipController: SkipController? = null

    private var learnMoreButton: LearnMoreButton? = null

    // Assigned in setupOverlays; onGlobalLayout reads it only after videoPrepared is true, which
    // cannot happen before setupOverlays has run.
    lateinit var draraTixVideoController: VideoControllerView

    private lateinit var audioManager: AudioManager

    // Created in onStart only when the VAST ad parsed, which is why onDestroy checks both this and
    // audioManager before abandoning focus.
    private lateinit var audioFocusListener: OnAudioFocusChangeListener

    private var videoPath: String? = null

    // Playback position in milliseconds captured by pauseVideo; it stays 0 until a pause sees a
    // positive position, and resumeVideo treats any non-zero value as "resume here" and as a
    // reason to report onResume.
    private var pausedPosition = 0

    // Set to true by natural completion or by a skip tap; once true, pause, resume, layout taps,
    // the learn-more click and the layout-param refresh all leave the video alone, and the
    // completion listener no longer launches its job.
    private var skipped = false

    // Both jobs are launched again on every resume that starts playback and are cancelled together
    // by cancelJobs on pause or on a playback error.
    private var progressJob: Job? = null

    private var trackingJob: Job? = null

    private var scopeJob: Job? = null

    // Makes finishAd run its teardown once, even when it is called from several paths.
    private var isClosed = false

    // OMID verifications from the VAST ad; while the list is empty, onVideoPrepared never starts
    // an Open Measurement session.
    private var vastCreatives: List<AdVerification> = ArrayList()

    // Left uninitialized when parseVastAd returns null; onStart checks this and reports an error
    // instead of playing.
    private lateinit var vastAd: VastAd

    private var videoPrepared = false

    // Kotlin runs initializers in declaration order, so this block runs before adId and
    // placementData exist; the parsing block is placed after them for that reason.
    init {
        assert.runningOnMainThread()

        setClosable(ad.isShowCloseButton)
    }

    private val adId: String = ad.id

    // The preloaded record is looked up by ad id once, at construction; its mediaAssetUrl is later
    // used to find, delete or clear the cached video.
    private val placementData: AdRecord = cacheController.getPreloadedAd(ad.id)

    init {
        // A null result leaves vastAd unset and skips all VAST setup below, including VAST
        // tracking, click-through and verifications.
        val parsedVastAd = placementData.parseVastAd()
        if (parsedVastAd != null) {
            this.vastAd = parsedVastAd
            // Tracking is started in a coroutine, so it may begin after the constructor has
            // returned.
            launch {
                trackingDelegate.startTracking(
                    VastTracker(this@DraraTixVastViewController.vastAd, networkController)
                )
            }
            clickThroughUrl = this.vastAd.clickThroughUrl
            vastCreatives = this.vastAd.omidVerifications
        }
    }

    override fun onStart() {
        // The state is set to Started even on the failure path below.
        setAdState(AdState.Started)
        // Without a parsed VAST ad there is nothing to play, so the error is logged and an UNKNOWN
        // analytics event is sent with the dialog disabled.
        if (!this::vastAd.isInitialized) {
            val errorMessage = "Ad state is not valid. The operation could not be completed."
            DraraTixLog.e(errorMessage)
            clientErrorController.logError(ErrorType.HYPRErrorTypeVastPlayerError, errorMessage, 4)
            launch {
                disableDialog = true
                trackAnalyticsEvent(AnalyticsEvent.UNKNOWN)
            }
        } else {
            // The application context is used for the system service, which avoids tying it to
            // this activity instance.
            audioManager = activity.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            createAudioFocusListener()
            // The flow is collected only while no thank-you URL is known yet; when one is already
            // set, no trampoline result is awaited.
            if (thankYouUrl == null) {
                launch {
                    // Every emitted result is handled for as long as the coroutine lives: an error
                    // shows the connection dialog, and a success stores the metadata, thank-you
                    // URL and viewing id.
                    trampolineFlow.collect { vastResult ->
                        if (vastResult is VastResult.ErrorResult) {
                            DraraTixLog.e("Error with call to catalog frame for vast with ad id: ${ad.id}")
                            clientErrorController.logError(ErrorType.HYPRErrorExitingAd, "Error with call to catalog frame for vast.", 3)
                            showErrorDialog()
                        } else if (vastResult is VastResult.SuccessResult) {
                            adMetadata = vastResult.trampoline
                            thankYouUrl = vastResult.completionUrl
                            viewingId = vastResult.trampoline.viewingId

                            // A ProgressTracker built from the trampoline's token, viewing id and
                            // duration-update probability goes to the same tracking delegate that
                            // received the VastTracker at construction.
                            trackingDelegate.startTracking(
                                ProgressTracker(
                                    eventController,
                                    vastResult.trampoline.probabilityOfDurationUpdate,
                                    vastResult.trampoline.token,
                                    vastResult.trampoline.viewingId,
                                    draraTixThreadAssert
                                )
                            )
                            trackViewingId(vastResult.trampoline.viewingId)
                            // setupOverlays keeps the button invisible while adMetadata is null,
                            // so whichever of the two runs first, the button becomes visible only
                            // once metadata is present.
                            learnMoreButton?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    // When the payout is complete, the hidden web view is shown and loaded from the stored
    // catalog-frame params first, then from the thank-you URL; with neither, an internal error is
    // logged and COMPLETE_NO_THANK_YOU is tracked. Without a payout, the restored ad is abandoned
    // with an UNKNOWN event.
    override fun restoreState(savedInstanceState: Bundle) {
        super.restoreState(savedInstanceState)

        if (payoutComplete) {
            webView.visibility = View.VISIBLE
            recoveryParam?.let { storedCatalogFrameParams ->
                webView.loadContent(ad.catalogFrameUrl, storedCatalogFrameParams.toByteArray())
            } ?: thankYouUrl?.let { storedThankYouUrl ->
                webView.loadUrl(storedThankYouUrl, null)
            } ?: run {
                clientErrorController.logError(
                    ErrorType.HYPRErrorTypeSDKInternalError,
                    "thank_you_url cannot be null, when payout is complete.",
                    4
                )
                launch {
                    disableDialog = true
                    trackAnalyticsEvent(AnalyticsEvent.COMPLETE_NO_THANK_YOU)
                }
            }
        } else {
            launch {
                disableDialog = true
                trackAnalyticsEvent(AnalyticsEvent.UNKNOWN)
            }
        }
    }

    // Pausing first stops playback and the polling jobs, then reports the lifecycle event.
    override fun onPause() {
        pauseVideo()
        sendLifecycleEvent("onPause")
    }

    // On the first resume there is no VideoView yet, so resumeVideo starts preparing it rather
    // than playing.
    override fun onResume() {
        super.onResume()
        resumeVideo()
    }

    // Focus is abandoned only if onStart got far enough to create both the manager and the
    // listener.
    override fun onDestroy() {
        if (this::audioManager.isInitialized && this::audioFocusListener.isInitialized) {
            monitorAudioFocus(false)
        }
        if (this::videoView.isInitialized) {
            // Clearing the listeners after stopPlayback keeps late player callbacks from reaching
            // this destroyed controller.
            with(videoView) {
                stopPlayback()
                setOnClickListener(null)
                setOnErrorListener(null)
                setOnCompletionListener(null)
                setOnPreparedListener(null)
            }
        }
        scopeJob?.cancel()
        super.onDestroy()
    }

    // Overlay layout params are recomputed on each global layout so their margins follow
    // orientation changes.
    override fun onGlobalLayout() {
        super.onGlobalLayout()

        // Both conditions are needed: before preparation draraTixVideoController is not assigned,
        // and after a skip the overlays are no longer refreshed.
        if (!skipped && videoPrepared) {
            learnMoreButton?.layoutParams = getLearnMoreLayoutParams()
            skipController?.layoutParams = getSkipControlsLayoutParams()
            draraTixVideoController.layoutParams = VideoControllerView.VideoControllerLayoutParams.create(activity)
        }
    }

    // The web view is added hidden; restoreState shows it once the payout is complete.
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun createLayout() {
        super.createLayout()

        webView.run {
            tag = webView.javaClass.simpleName
            id = R.id.draratix_primary_web_view
            layout.addView(this, adViewLayout)
            visibility = View.GONE
        }
    }

    // Must run on the main thread. The isClosed guard makes repeat calls return early, before the
    // web view is blanked, tracking is stopped and the Open Measurement session is finished again.
    override fun finishAd() {
        draraTixThreadAssert.runningOnMainThread()
        if (isClosed) return

        isClosed = true
        webView.loadUrl("about:blank", null)
        launch { trackingDelegate.onStop() }
        // The viewing id is stored on the activity's intent under draratix_viewing_id_key before
        // the base class finishes the ad.
        activity.intent.putExtra("draratix_viewing_id_key", viewingId)
        openMeasurementController?.finishSession()
        super.finishAd()
    }

    // Runs the script in the web view through a javascript: URL.
    override fun runScript(script: String) {
        webView.loadUrl("javascript:$script", null)
    }

    // Does nothing once the activity is finishing; otherwise it blanks the web view, stops any
    // playing video and shows the connection dialog, with ErrorDialogOkLambda handling its OK
    // action.
    fun showErrorDialog() {
        draraTixThreadAssert.runningOnMainThread()
        if (activity.isFinishing) return
        webView.loadUrl("about:blank", null)
        if (this::videoView.isInitialized && videoView.isPlaying) {
            videoView.stopPlayback()
        }
        internetConnectionDialog.show(activity, ErrorDialogOkLambda(this))
    }

    /**
     * @return RelativeLayout.LayoutParams Params for overlaying the learnMore button on the video view.
     */
    fun getLearnMoreLayoutParams(): RelativeLayout.LayoutParams {
        val orientation = getScreenOrientation(activity)

        return RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Anchoring above the video controller requires draraTixVideoController to be
            // assigned, so this is only called after setupOverlays has created it.
            addRule(RelativeLayout.ABOVE, draraTixVideoController.id)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            // Left margin is 7 dp in portrait or reverse portrait and 20 dp otherwise; the 25 dp
            // bottom margin lifts the button off the controller bar. For example, in landscape the
            // left margin is dpToPx(20).
            setMargins(
                DisplayUtils.dpToPx(
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                        orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    ) 7 else 20,
                    activity
                ),
                0,
                0,
                DisplayUtils.dpToPx(25, activity)
            )
        }
    }

    /**
     * @return RelativeLayout.LayoutParams Params for overlaying the skip controls on the video view.
     */
    fun getSkipControlsLayoutParams(): RelativeLayout.LayoutParams {
        val orientation = getScreenOrientation(activity)

        return RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Mirrors the learn-more params on the right edge: the 7 or 20 dp margin sits on the
            // right, with the same 25 dp bottom margin.
            addRule(RelativeLayout.ABOVE, draraTixVideoController.id)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(
                0,
                0,
                DisplayUtils.dpToPx(
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                        orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    ) 7 else 20,
                    activity
                ),
                DisplayUtils.dpToPx(25, activity)
            )
        }
    }

    @Suppress("LongMethod")
    private fun createVideoView(): VideoView {
        draraTixThreadAssert.runningOnMainThread()
        // The view is built with the application context, and its listeners route every player
        // event back into this controller.
        return VideoView(activity.applicationContext).apply videoView@{
            tag = VideoView::class.java.simpleName
            id = R.id.draratix_video_view
            // Preparation is forwarded to onVideoPrepared, which removes this listener so a later
            // re-prepare can be handled by seekOnPrepared instead.
            setOnPreparedListener {
                onVideoPrepared(this@videoView)
            }
            // The skipped guard stops the completion job from launching after a skip tap has
            // already launched it; true marks a natural completion, while the skip path passes
            // false.
            setOnCompletionListener {
                if (!skipped) {
                    skipped = true
                    launch(block = VastCompletionJob(this@DraraTixVastViewController, true))
                }
            }
            // Taps land on the whole layout: while playing they toggle the controller and skip
            // controls together, and while paused they resume playback.
            layout.setOnClickListener {
                if (!skipped && isPlaying) {
                    draraTixThreadAssert.runningOnMainThread()
                    if (draraTixVideoController.visibility == View.INVISIBLE) {
                        draraTixVideoController.visibility = View.VISIBLE
                        skipController?.visibility = View.VISIBLE
                    } else {
                        draraTixVideoController.visibility = View.INVISIBLE
                        skipController?.visibility = View.INVISIBLE
                    }
                } else if (!skipped && !isPlaying) {
                    resumeVideo()
                }
            }
            // Playback errors are reported to tracking, the cached media is deleted and cleared so
            // it is not reused, the polling jobs are cancelled and an UNKNOWN event is sent.
            // Returning true tells MediaPlayer the error was handled, so the completion listener
            // is not invoked.
            setOnErrorListener { _, _, _ ->
                val errorMessage = "There was an error trying to play the video."
                DraraTixLog.e(errorMessage)
                launch { trackingDelegate.onError() }
                launch {
                    cacheController.run {
                        // The !! throws if the record has no media asset URL.
                        deletePreloadedAd(placementData.mediaAssetUrl!!)
                        clearPreloadedAd(placementData.mediaAssetUrl!!)
                    }
                }
                clientErrorController.logError(
                    ErrorType.HYPRErrorTypeVastPlayerError,
                    errorMessage + " for ad id: $adId",
                    3
                )
                cancelJobs()
                launch {
                    disableDialog = true
                    trackAnalyticsEvent(AnalyticsEvent.UNKNOWN)
                }
                true
            }
        }
    }

    /**
     * Requests or abandons audio focus using [audioFocusListener].
     *
     * @param enableListening Set to true to enable audio focus change listening, false to disable.
     */
    fun monitorAudioFocus(enableListening: Boolean) {
        draraTixThreadAssert.runningOnMainThread()
        DraraTixLog.d("Monitoring audio focus change $enableListening")

        // Focus is requested for music playback with a full gain; the same listener object must be
        // passed to abandonAudioFocus for the release to match.
        if (enableListening) {
            audioManager.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        } else {
            audioManager.abandonAudioFocus(audioFocusListener)
        }
    }

    /**
     * Create the audio focus listener that pauses the video when audio focus is lost.
     */
    private fun createAudioFocusListener() {
        draraTixThreadAssert.runningOnMainThread()
        // Only the three kinds of focus loss pause the video; a focus gain is ignored, so playback
        // returns only through resumeVideo from a resume or a tap.
        audioFocusListener = OnAudioFocusChangeListener { focusChange ->
            draraTixThreadAssert.runningOnMainThread()
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
                AudioManager.AUDIOFOCUS_LOSS -> {
                    if (videoView.isPlaying) {
                        DraraTixLog.d("Audio focus loss while playing video")
                        pauseVideo()
                    }
                }
            }
        }
    }

    // Collects the URL of every tracking event whose event name contains verificationNotExecuted,
    // across all OMID verifications, and sends each one. Failed sends are logged and not retried.
    // It is called only when an Open Measurement session fails to start.
    private suspend fun sendTrackingUrls() {
        val trackingUrls = mutableListOf<String>()
        vastAd.omidVerifications.forEach { verification ->
            verification.trackings.filter {
                it.event.contains("verificationNotExecuted")
            }.forEach {
                trackingUrls.addAll(listOf(it.url))
            }
        }
        trackingUrls.forEach {
            if (!networkController.sendTrackingRequest(it).isSuccessful()) {
                DraraTixLog.e("Error sending vast tracking for url $it")
            }
        }
    }

    // Suspends while the cached file path is resolved from the media asset URL.
    private suspend fun prepareVideo() {
        val filePath: String? = cacheController.getPreloadedAdPath(placementData.mediaAssetUrl!!, activity)
        if (filePath != null) {
            videoView = createVideoView()
            videoView.requestFocus()
            // On API 26+, setting AUDIOFOCUS_NONE stops VideoView from requesting focus by itself,
            // so focus is handled only through monitorAudioFocus.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
            }

            // Overlays must exist before the view is added, because the bring-to-front calls and
            // the later layout params depend on draraTixVideoController.
            setupOverlays()

            videoView.visibility = View.VISIBLE
            videoView.bringToFront()
            // Update to show various items above video view
            draraTixVideoController.bringToFront()
            skipController?.bringToFront()
            learnMoreButton?.bringToFront()
            // Index 0 puts the video first among the layout's children, so it is drawn beneath the
            // overlays added before it.
            layout.addView(videoView, 0, adViewLayout)
            videoPath = filePath
            // Loading is asynchronous; the prepared listener set in createVideoView continues the
            // flow in onVideoPrepared.
            videoView.setVideoPath(videoPath)
        } else {
            // A cache entry that claims completion but has no file is deleted and cleared, and the
            // ad ends with VAST_VIDEO_DOES_NOT_EXIST tracked and the dialog disabled.
            val errorMessage = "Video does not exist, even though assetCacheEntity is stating it is completed."
            DraraTixLog.e(errorMessage)
            cacheController.run {
                deletePreloadedAd(placementData.mediaAssetUrl!!)
                clearPreloadedAd(placementData.mediaAssetUrl!!)
            }
            clientErrorController.logError(ErrorType.HYPRErrorTypeVastPlayerError, errorMessage, 4)
            disableDialog = true
            trackingDelegate.onError()
            trackAnalyticsEvent(AnalyticsEvent.VAST_VIDEO_DOES_NOT_EXIST)
        }
    }

    private fun pauseVideo() {
        draraTixThreadAssert.runningOnMainThread()
        // The jobs are cancelled even when there is no video or the ad was skipped.
        cancelJobs()
        if (!this::videoView.isInitialized) {
            DraraTixLog.e("VideoView has not been initialized when moving to the onPause state.")
        } else if (!skipped) {
            // Stop listening for audio focus changes
            monitorAudioFocus(false)

            // Only a positive position is saved, so a pause while the player reports 0 keeps an
            // earlier value: pausing at 12000 ms stores 12000, and a later pause at 0 still leaves
            // 12000.
            if (videoView.currentPosition > 0) {
                DraraTixLog.d("Pausing video at position ${videoView.currentPosition}")
                pausedPosition = videoView.currentPosition
            }
            videoView.pause()
            launch { trackingDelegate.onPause() }
        }
    }

    private fun resumeVideo() {
        DraraTixLog.d("resumeVideo")
        draraTixThreadAssert.runningOnMainThread()
        // The first call only launches preparation; playback starts when onVideoPrepared calls
        // this again.
        if (!this::videoView.isInitialized) {
            launch {
                prepareVideo()
            }
        } else {
            // While the connection dialog is up, playback stays paused.
            if (internetConnectionDialog.isShowing()) return
            if (!skipped) {
                if (!videoView.isPlaying) {
                    videoView.visibility = View.VISIBLE
                    draraTixThreadAssert.runningOnMainThread()
                    trackingJob = launch(block = SkipCountdownUpdateJob(this@DraraTixVastViewController))
                    progressJob = launch(block = PlaybackPollJob(this@DraraTixVastViewController))
                    // When a position was saved but the view reports 0, playback is deferred to
                    // seekOnPrepared through a new prepared listener instead of starting from the
                    // beginning.
                    if (pausedPosition != 0 && videoView.currentPosition <= 0) {
                        videoView.setOnPreparedListener { mediaPlayer ->
                            seekOnPrepared(mediaPlayer)
                        }
                    } else {
                        DraraTixLog.d("Resuming video at position ${videoView.currentPosition}.")
                        videoView.start()
                    }

                    // Controls start hidden on every resume; a tap on the layout reveals them.
                    draraTixVideoController.visibility = View.INVISIBLE
                    this.skipController?.visibility = View.INVISIBLE
                    // onResume is reported only when there was an earlier pause with a saved
                    // position, not on the first start.
                    if (pausedPosition > 0) {
                        launch {
                            trackingDelegate.onResume()
                        }
                    }
                    // Make sure we listen for audio focus changes
                    monitorAudioFocus(true)
                }
            }
        }
    }

    // The listener is removed first so a later re-prepare does not rerun the session and
    // impression logic.
    private fun onVideoPrepared(preparedVideoView: VideoView) {
        draraTixThreadAssert.runningOnMainThread()
        videoPrepared = true
        preparedVideoView.setOnPreparedListener(null)

        launch {
            val omController = openMeasurementController
            // A session starts only with a controller and at least one verification. If
            // startSession fails, the not-executed verification URLs are sent; if it succeeds, the
            // overlays are registered as friendly obstructions and a progress tracker for the
            // video's duration is added.
            if (omController != null && vastCreatives.isNotEmpty()) {
                if (!omController.startSession(videoView, vastAd, omCustomData)) {
                    sendTrackingUrls()
                } else {
                    skipController?.let { skipView ->
                        omController.registerFriendlyObstruction(
                            skipView,
                            FriendlyObstructionPurpose.VIDEO_CONTROLS,
                            "Skip Controls"
                        )
                    }

                    learnMoreButton?.let { readMoreButton ->
                        omController.registerFriendlyObstruction(
                            readMoreButton,
                            FriendlyObstructionPurpose.OTHER,
                            "Learn more button"
                        )
                    }

                    trackingDelegate.startTracking(
                        omController.getVideoProgressTracker(videoView.duration)
                    )
                }
            }
            // Start and impression are reported after the session work, and resumeVideo then finds
            // the view initialized and begins playback.
            trackingDelegate.onStart()
            trackingDelegate.onImpression()
            resumeVideo()
        }
    }

    /**
     * Set up the various overlay view components that can appear on the video view.
     */
    private fun setupOverlays() {
        draraTixThreadAssert.runningOnMainThread()
        // Set up the video controller
        draraTixVideoController = VideoControllerView(activity.applicationContext, closable)
        // The close button launches NativeCloseTrackingJob instead of finishing directly.
        draraTixVideoController.setCloseButtonOnClickListener {
            launch(block = NativeCloseTrackingJob(this@DraraTixVastViewController))
        }
        draraTixVideoController.visibility = View.INVISIBLE
        layout.addView(
            draraTixVideoController,
            VideoControllerView.VideoControllerLayoutParams.create(activity)
        )

        // The skip offset comes from the linear creative and is converted with toInt.
        if (vastAd.isSkippable) {
            skipController = SkipController(
                activity,
                vastAd.linear.skipOffset.toInt(),
                draraTixThreadAssert
            ).apply {
                // A skip tap hides the controller's close button.
                setSkipControllerListener(object : SkipController.SkipControllerListener {
                    override fun onSkipClicked() {
                        draraTixVideoController.setCloseButtonVisible(false)
                    }
                })
                // A tap reports onSkip, sets skipped and launches the completion job with false to
                // mark a skip rather than a natural end.
                setOnClickListener {
                    launch { trackingDelegate.onSkip() }
                    skipped = true
                    launch(block = VastCompletionJob(this@DraraTixVastViewController, false))
                }
                layout.addView(this, getSkipControlsLayoutParams())
            }
        }
        // The button exists only when the VAST ad has a click-through URL. Its taps are ignored
        // after a skip; otherwise they open the URL and report a learn-more event with the current
        // viewingId and a click to tracking.
        clickThroughUrl?.let { url ->
            learnMoreButton = LearnMoreButton(activity, draraTixThreadAssert).apply {
                setOnClickListener {
                    if (skipped) return@setOnClickListener

                    sendWindowOpenAttempt(url)
                    launch { eventController.sendLearnMore(viewingId) }
                    launch { trackingDelegate.onClick() }
                }
                layout.addView(this, getLearnMoreLayoutParams())
                // It stays invisible until the trampoline result has set adMetadata; the flow
                // collector in onStart shows it later.
                visibility = if (adMetadata == null) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    // On API 26+, MediaPlayer.seekTo with SEEK_CLOSEST lands on the exact saved position; older
    // versions use VideoView.seekTo. In both cases playback starts only in the seek-complete
    // listener, so it resumes from pausedPosition rather than from 0.
    private fun seekOnPrepared(mediaPlayer: MediaPlayer) {
        DraraTixLog.d("Video prepared.  Setting seek location to $pausedPosition")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // MediaPlayer seekTo with mode is available on 26+
            mediaPlayer.seekTo(pausedPosition, MediaPlayer.SEEK_CLOSEST)
        } else {
            videoView.seekTo(pausedPosition)
        }

        mediaPlayer.setOnSeekCompleteListener { mediaPlayerOnSeekComplete: MediaPlayer ->
            DraraTixLog.d("Seek completed.  Resuming video to position ${videoView.currentPosition}.")
            mediaPlayerOnSeekComplete.start()
        }
    }

    // Cancels the two polling jobs started by resumeVideo; either may still be null before the
    // first resume.
    private fun cancelJobs() {
        draraTixThreadAssert.runningOnMainThread()
        trackingJob?.cancel()
        progressJob?.cancel()
    }

    companion object {
        /**
         * Works out the device's natural orientation from rotation and pixel size, because &&
         * binds tighter than ||. A tall screen at rotation 0 or 180, or a wide one at 90 or 270,
         * means a portrait-natural device, so rotations map directly: a phone at ROTATION_90 with
         * 1920x1080 gives LANDSCAPE. Otherwise the device is landscape-natural and the mapping
         * shifts: a 1280x800 screen at ROTATION_0 gives LANDSCAPE.
         */
        fun getScreenOrientation(activity: Activity): Int {
            val rotation = activity.windowManager.defaultDisplay.rotation
            val dm = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(dm)
            val width = dm.widthPixels
            val height = dm.heightPixels
            val orientation: Int
            orientation =
                if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                    height > width || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                    width > height
                ) {
                    when (rotation) {
                        Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        else -> {
                            DraraTixLog.e("Unknown screen orientation. Defaulting to portrait.")
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }
                } else {
                    when (rotation) {
                        Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        else -> {
                            DraraTixLog.e("Unknown screen orientation. Defaulting to landscape.")
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        }
                    }
                }
            return orientation
        }
    }
}
