/*
 * Plays a cached VAST video inside an activity-hosted container, fires the VAST tracking pings
 * (impression, creative view, quartiles, completion, close), then switches to a web view that
 * shows a thank-you page for the reward. setUp builds the web view, the video view and the overlay
 * controls. It also submits a player request whose result sets thankYouUrl, and asks the cache
 * manager for the video file, whose arrival sets the video path; the prepared callback then starts
 * playback through resumePlayback. While the video plays, two runnables on the shared handler
 * re-post themselves each second to check quartiles and sample played time, until
 * stopProgressTracking removes them. Natural completion, player error and skip all end in
 * onVideoFinished, and the back, close and skip paths depend on the payoutComplete and
 * closeAllowed flags set along the way.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.CacheManager;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.VastVideoTracking;
import com.draratix.android.sdk.graphics.DraraTixLearnMoreController;
import com.draratix.android.sdk.graphics.DraraTixSkipController;
import com.draratix.android.sdk.graphics.DraraTixVideoController;
import com.draratix.android.sdk.utility.BaseThreadPoolExecutor;
import com.draratix.android.sdk.utility.DetachableClickListener;
import com.draratix.android.sdk.utility.DurationTrackingRequest;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.draratix.android.sdk.utility.PlayerRequestTask;
import com.draratix.android.sdk.utility.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * A controller containing the visibility and interaction logic of the vast view.
 * It plays a video file off disk from the cache and tracks its progress as well as
 * the payout flow.
 */
public class DraraTixVastViewController extends DraraTixBaseViewController {

    /**
     * A single-threaded executor shared by all player request tasks.
     */
    private final static ExecutorService playerRequestExecutor =
            BaseThreadPoolExecutor.newFixedThreadPool("player_request_thread", 1);

    /**
     * WebView id.
     */
    public final static int DRARATIX_PRIMARY_WEBVIEW = 350;

    /**
     * The thank you url
     */
    String thankYouUrl;

    /**
     * The recovery url
     */
    String recoveryUrl;

    /**
     * True if the offer may be closed
     */
    boolean closeAllowed;

    /**
     * True if the close button should be shown
     */
    private boolean showCloseButton = true;

    /**
     * View instances. WebView displays the VAST pings
     */
    WebView webView;

    /**
     * VideoView instance to for video playback
     */
    VideoView videoView;

    /**
     * UI instances for close button and ad label.
     */
    DraraTixVideoController videoController;

    /**
     * Always constructed, but only added to the container when the skip offset is nonzero and
     * below the video duration; its listener sets closeAllowed once the offset is reached.
     */
    DraraTixSkipController skipController;
    /**
     * Always constructed, but only added and shown when the cache entry has a click-through URL;
     * clicking it pauses playback and opens that URL.
     */
    DraraTixLearnMoreController learnMoreController;

    /**
     * AlertDialogs for cancellation and network errors.
     */
    AlertDialog cancellationDialog;
    /**
     * Once this has been created, resumePlayback returns at once, so after a load error the video
     * never starts again; the dialog's only button closes the offer.
     */
    AlertDialog networkErrorDialog;

    /**
     * WebChromeClient that handles rendering custom Views
     */
    private DraraTixWebChromeClient webChromeClient;

    /**
     * The viewing ID
     */
    String viewingId;

    /**
     * Flag to ensure controller closes only once.
     */
    private boolean closing;

    /**
     * Set by pauseDialog when it dismisses a showing network error dialog, so that resumeView
     * shows the dialog again when the activity comes back.
     */
    private boolean resumeDialogPending;

    /**
     * Flags to indicate whether specific tracking events have
     * fired.
     */
    boolean videoFinished;
    /**
     * True while positionRunnable and progressRunnable keep re-posting themselves; set by
     * resumePlayback, cleared by stopProgressTracking.
     */
    boolean progressTrackingStarted;
    /**
     * Set together with videoFinished only when playback reaches its end on its own, not on skip
     * or error.
     */
    boolean completionSent;
    /**
     * Each quartile flag makes its tracking list fire at most once per controller, however often
     * positionRunnable runs.
     */
    boolean firstQuartileSent;
    boolean midpointSent;
    boolean thirdQuartileSent;
    /**
     * Guards the impression and creative view pings so setUp fires them only once.
     */
    private boolean creativeViewsTracked;

    /**
     * Playback positions, the duration of the video and the skip offset.
     */
    int resumePosition;
    /**
     * Position in milliseconds saved by pausePlayback and passed to seekTo by resumePlayback;
     * setUp sets it to -1 before any pause has happened.
     */
    private int playbackPosition;
    /**
     * Read from the cache entry; positionRunnable compares it with the playback position in whole
     * seconds, and the skip check compares it with skipOffset.
     */
    private int videoDuration;
    /**
     * Read from the cache entry; zero means the skip button is never added.
     */
    private int skipOffset;

    /**
     * Associated offer's ID
     */
    String offerId;

    /**
     * The OfferCacheEntity associated with this Offer
     */
    OfferCacheEntity offerCacheEntry;

    /**
     * The VastVideoTracking associated with this Offer.
     */
    VastVideoTracking vastVideoTracking;

    /**
     * The Offer
     */
    private final Offer offer;

    /**
     * An AudioManager, returned by the Android system.
     */
    private AudioManager audioManager;

    /**
     * An AudioFocusListener that reacts to audio focus changes.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Asset path of the cached offer.
     */
    private String videoFilePath;

    /**
     * Random for duration tracking.
     */
    Random random;

    /**
     * A DurationTrackingRequest, used to track the length of time that elapses
     * during a video.
     */
    DurationTrackingRequest durationTrackingRequest;

    /**
     * An ApiHelper for various DraraTix SDK client interactions.
     */
    final ApiHelper apiHelper;

    /**
     * Cache manager instance.
     */
    final CacheManager cacheManager;

    /**
     * Handler to run callbacks.
     */
    final Handler handler;

    /**
     * A clickThroughUrl.
     */
    String clickThroughUrl;

    String unusedText;

    /**
     * The probability with which duration tracking is reported, -1 if not set.
     */
    float trackingProbability = -1.0F;

    /**
     * Runnables for video progress and duration tracking.
     */
    Runnable progressRunnable;
    /**
     * Runs the quartile checks; progressRunnable runs the duration sampling. Both are created at
     * the end of setUp.
     */
    Runnable positionRunnable;

    /**
     * The Bundle that was saved in onSaveInstanceState().
     */
    private Bundle savedState;

    /**
     * Constructor. Must run on the main thread.
     */
    public DraraTixVastViewController(Activity activity, Bundle savedState, Offer offer, ApiHelper apiHelper,
                                    CacheManager cacheManager, Handler handler,
                                    ViewControllerListener viewControllerListener) {
        //create the super class
        super(activity, viewControllerListener);

        //Ensure that this does not run on any thread but the main thread.
        Utils.assertRunningOnMainThread();

        //save out the saved state from onSaveInstanceState
        this.savedState = savedState;

        //get components from parent activity and save them statefully
        this.offer = offer;
        this.apiHelper = apiHelper;
        this.cacheManager = cacheManager;
        this.handler = handler;
    }

    @Override
    final void setUp() {
        super.setUp();

        Utils.assertRunningOnMainThread();

        // Set up the WebView.
        webView = new WebView(activity);
        // The tag and the fixed id let this web view be found in the view tree by class name or by
        // DRARATIX_PRIMARY_WEBVIEW.
        webView.setTag(WebView.class.getSimpleName());
        webView.setId(DRARATIX_PRIMARY_WEBVIEW);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setBackgroundColor(Color.BLACK);
        // onBackPressed asks this client first, and only falls through to its own handling when
        // the client does not consume the press.
        webChromeClient = new DraraTixWebChromeClient(null, null, null, handler, null, this);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Captures the viewing id from any loaded page whose URL carries it; for a URL
                // ending in "?viewing_id=abc", viewingId becomes "abc", which close later puts
                // into the activity intent and duration tracking sends.
                if (url.contains("viewing_id")) {
                    Uri uri = Uri.parse(url);
                    viewingId = uri.getQueryParameter("viewing_id");
                }
                // Every finished page except about:blank becomes the recovery URL, so a recreated
                // controller reloads the last real page rather than the first thank-you URL;
                // about:blank is excluded because close and handleLoadError load it.
                if (!"about:blank".equals(url)) {
                    setRecoveryUrl(url);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any page load error is reported as a network error, then handleLoadError stops
                // the video and shows the blocking network error dialog.
                super.onReceivedError(view, errorCode, description, failingUrl);
                String errorMessage = "Failed to receive result, at url " + failingUrl;
                DraraTixLog.e(errorMessage);
                apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeNetworkError, errorMessage, 4);
                handleLoadError();
            }
        });

        Utils.assertRunningOnMainThread();
        OfferJSInterface offerJSInterface = new OfferJSInterface();
        // Page JavaScript calls finish to allow the offer to be closed and complete to mark the
        // payout done; both only flip flags that onBackPressed and the skip flow read.
        offerJSInterface.setOnJSEventListener(new OfferJSInterface.OnJSEventListener() {
            @Override
            public void finish() {
                Utils.assertRunningOnMainThread();
                if (!closeAllowed) {
                    closeAllowed = true;
                }
            }

            @Override
            public void complete() {
                Utils.assertRunningOnMainThread();
                // The first complete call sets payoutComplete, hides the learn-more button if it
                // exists and allows closing; any later call does nothing.
                if (!payoutComplete) {
                    payoutComplete = true;
                    if (clickThroughUrl != null) {
                        learnMoreController.setVisibility(View.INVISIBLE);
                    }
                    closeAllowed = true;
                }
            }
        });
        // Page scripts reach offerJSInterface under this global name.
        webView.addJavascriptInterface(offerJSInterface, "AndroidOfferViewerJavascriptInterface");

        Utils.assertRunningOnMainThread();
        containerView.addView(webView, containerLayoutParams);
        // Added but hidden; it only becomes visible when the video finishes or when a saved state
        // with a finished payout is restored.
        webView.setVisibility(View.GONE);

        // Restore path: a recreated controller never replays the video; it either reloads the web
        // page for a finished payout or closes. The return below skips the video setup, so on this
        // path videoView, the overlay controllers and the tracking runnables stay null.
        if (savedState != null) { // Restore if there is a saved state.
            payoutComplete = savedState.getBoolean("payout_complete");
            thankYouUrl = savedState.getString("thank_you_url");
            viewingId = savedState.getString("viewing_id");
            recoveryUrl = savedState.getString("recovery_url");
            if (payoutComplete) {
                webView.setVisibility(View.VISIBLE);
                // After payout the recovery URL (last real page shown) is preferred over the
                // thank-you URL that started the page flow.
                if (recoveryUrl != null) { //recovery url preferred if payout is complete.
                    webView.loadUrl(recoveryUrl);
                } else if (thankYouUrl != null) { //thank you url.
                    webView.loadUrl(thankYouUrl);
                } else { //nothing to load!  Report error and close.
                    String errorMessage = "thank_you_url cannot be null, when payout is complete.";
                    DraraTixLog.e(errorMessage);
                    apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, errorMessage, 4);
                    close();
                }
            } else { //payout is not complete.  This is an error, close it.
                // No video progress is saved in the bundle, so an unfinished offer cannot resume
                // and is closed.
                close();
            }
            return;
        }

        //otherwise, simple validation check on offer just to makes sure its not null
        if (offer == null) {
            String errorMessage = "Offer is null. The operation could not be completed. VAST Asset Removed before Offer presented.";
            DraraTixLog.e(errorMessage);
            apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, errorMessage, 4);
            close();
            return;
        }

        //check if we care about showing the close button
        showCloseButton = offer.showCloseButton;
        offerId = offer.id;

        //set the audio manager from the activity's context
        audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // ensure this is reachable from the main thread
        Utils.assertRunningOnMainThread();

        // Pauses and resumes the video on audio focus changes.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Only a transient loss pauses the video and a regained focus restarts it; other
                // focus changes, such as a permanent loss, are ignored here.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    videoView.pause();
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    videoView.start();
                }
            }
        };

        //cache entry
        offerCacheEntry = cacheManager.getOfferCacheMap().get(offer.id);
        if (offerCacheEntry == null) { //should not be null but just being safe
            String errorMessage = "Offer state is not valid. The operation could not be completed.";
            DraraTixLog.e(errorMessage);
            apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, errorMessage, 4);
            close();
            return;
        }
        vastVideoTracking = offerCacheEntry.vastVideoTracking;
        skipOffset = offerCacheEntry.skipOffset;
        videoDuration = offerCacheEntry.videoDuration;
        clickThroughUrl = offerCacheEntry.clickThroughUrl;

        // Request the thank you url if there is none yet.
        if (thankYouUrl == null) {
            // The request runs on the single shared player request thread, so requests from
            // successive controllers are handled one at a time; a successful result sets
            // thankYouUrl, which onVideoFinished needs to show the thank-you page.
            Offer offer = this.offer;
            Utils.assertRunningOnMainThread();
            JSONObject body = apiHelper.getPlayerRequestBody(offer.id, offer.getTransactionId(), offer.getRewardToken());
            // With no request body no request is sent and thankYouUrl stays null, so when the
            // video finishes onVideoFinished shows a problem toast and closes.
            if (body != null) {
                new PlayerRequestTask(new PlayerRequestTask.OnPlayerRequestCompleted() {
                    @Override
                    public void result(JSONObject responseObject, int responseCode) {
                        // Only HTTP 200 sets the thank-you URL; any other code is logged and
                        // reported, leaving thankYouUrl null.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            apiHelper.outputPlayerResponseJSON(responseObject);
                            thankYouUrl = apiHelper.getThankYouUrlFromPlayerResponse(responseObject);
                        } else {
                            String errorMessage = "Error with player request, request failed with code: " + responseCode;
                            DraraTixLog.e(errorMessage);

                            apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError,
                                    errorMessage, 4);
                        }
                    }
                }, offer.catalogFrameUrl).executeOnExecutor(playerRequestExecutor, body);
            }

        }

        // Set up random for duration tracking.
        random = new Random();
        progressTrackingStarted = false;

        // -1 marks that no position has been saved yet by pausePlayback.
        playbackPosition = -1;
        resumePosition = -1;

        //setup the video file
        cacheManager.pauseAndRetrieveAssetFilePath(offerCacheEntry.assetKey, new CacheManager.RetrieveAssetFileListener() {
            @Override
            public void onResult(String filePath) {
                Utils.assertRunningOnMainThread();
                if (filePath != null) {
                    videoFilePath = filePath;
                    videoView.setVideoPath(videoFilePath);
                } else {
                    String errorMessage = "Video does not exist, even though assetCacheEntity  is stating it is " +
                            "completed.";
                    DraraTixLog.e(errorMessage);
                    cacheManager.setAssetIncomplete(offerCacheEntry.assetKey);
                    cacheManager.removeAssetFromDisk(offerCacheEntry.assetKey);

                    apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError,
                            errorMessage, 4);

                    close();
                }

            }
        }, activity);

        Utils.assertRunningOnMainThread();

        // The video view.
        Utils.assertRunningOnMainThread();
        // Built with the application context; it is only assigned to videoView after all its
        // listeners are set.
        VideoView tempVideo = new VideoView(activity.getApplicationContext());
        tempVideo.setTag(VideoView.class.getSimpleName());
        // Start playback once the video is prepared.
        tempVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!videoFinished) {
                    resumePlayback();
                }

            }
        });
        // Only natural completion passes true to onVideoFinished, which is what fires the
        // completion trackers.
        tempVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!videoFinished) {
                    videoFinished = true;
                    completionSent = true;
                    onVideoFinished(true);
                }
            }
        });

        // When you tap the video.
        Utils.assertRunningOnMainThread();
        ((ViewGroup) containerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVideoControls();
            }
        });

        // If there is an error with the video, close gracefully.
        tempVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                DraraTixLog.d("Got error playing back the VAST Video. " +
                        "What: " + what + ", Extra: " + extra);
                videoFinished = true;
                onVideoFinished(false);
                return true;
            }
        });
        videoView = tempVideo;
        videoView.requestFocus();

        // Instantiate the close button.
        Utils.assertRunningOnMainThread();
        // The close button opens the cancellation dialog rather than closing directly, and gets no
        // listener when the offer hides it.
        videoController = new DraraTixVideoController(activity.getApplicationContext(), showCloseButton);
        if (showCloseButton) {
            videoController.setCloseButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancellationDialog();
                }
            });
        }

        // Hide the video controller.
        videoController.setVisibility(View.INVISIBLE);

        //add the video controller
        Utils.assertRunningOnMainThread();
        containerView.addView(videoController, DraraTixVideoController.getVideoControllerLayout(activity));

        skipController = new DraraTixSkipController(activity, skipOffset);
        // Example: offset 5 with duration 30 adds the skip button, while offset 0, or offset 30
        // with duration 30, leaves it out.
        if (skipOffset != 0 && skipOffset < videoDuration) {
            skipController.setOnSkipOffsetReachedListener(new DraraTixSkipController.OnSkipOffsetReachedListener() {
                @Override
                public void onSkipOffsetReached() {
                    // Once the skip offset passes, a back press closes the offer instead of
                    // opening the cancellation dialog.
                    closeAllowed = true;
                }
            });
            skipController.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap ends the video without completion tracking; a tap after the
                    // video has finished closes the offer.
                    if (!videoFinished) {
                        videoFinished = true;
                        onVideoFinished(false); //this is a skip, so don't track as a completion
                    } else {
                        close();
                    }
                }
            });

            Utils.assertRunningOnMainThread();
            containerView.addView(skipController, getSkipControllerLayout());
        }

        learnMoreController = new DraraTixLearnMoreController(activity);
        if (clickThroughUrl != null) {
            learnMoreController.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { //simply pause the playback and open up the click through url
                    // Playback is paused before opening the click-through page;
                    // removeNewClosableWebViewAndResumeOffer resumes it when the user returns to
                    // the offer.
                    pausePlayback();
                    onBackgroundTouched(videoView, clickThroughUrl, false);
                }
            });

            Utils.assertRunningOnMainThread();
            containerView.addView(learnMoreController, getLearnMoreLayout());
            learnMoreController.setVisibility(View.VISIBLE);
        }

        // Raises the overlay controls above the container's earlier children in this order, so
        // learn-more ends up topmost.
        videoView.bringToFront();
        videoController.bringToFront();
        skipController.bringToFront();
        learnMoreController.bringToFront();

        //track Impression and CreativeViews
        if (!creativeViewsTracked) {
            // Set before firing so that a repeated setUp cannot send the impression and creative
            // view pings twice.
            creativeViewsTracked = true;
            fireTrackingUrls(vastVideoTracking.creativeViews);
            fireTrackingUrls(vastVideoTracking.impressionTracker);
        }

        // Video quartile tracking.
        Utils.assertRunningOnMainThread();
        // Quartiles use whole seconds against integer quarters of the duration. For a 30 second
        // video firstQuartile is 7, so the pings fire at 7, 14 and 21 seconds of playback. Below 4
        // seconds firstQuartile is 0, so all three fire on the first run.
        positionRunnable = new Runnable() {
            @Override
            public void run() {
                if (videoFinished || videoView == null) {
                    return;
                }
                int position = videoView.getCurrentPosition() / 1000;
                int firstQuartile = videoDuration / 4;
                if (!firstQuartileSent && position >= firstQuartile) {
                    firstQuartileSent = true;
                    fireTrackingUrls(vastVideoTracking.firstQuartile);
                }
                if (!midpointSent && position >= firstQuartile * 2) {
                    midpointSent = true;
                    fireTrackingUrls(vastVideoTracking.midpoint);
                }
                if (!thirdQuartileSent && position >= firstQuartile * 3) {
                    thirdQuartileSent = true;
                    fireTrackingUrls(vastVideoTracking.thirdQuartile);
                }
                if (progressTrackingStarted) {
                    // Re-posts itself every second only while tracking is on; stopProgressTracking
                    // both clears the flag and removes the pending post.
                    handler.postDelayed(positionRunnable, 1000);
                }
            }
        };

        // Duration tracking of the played video time.
        Utils.assertRunningOnMainThread();
        // Each second, while the video is playing and the random sample passes, the current
        // position in seconds is queued on the duration tracking request.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (videoView != null && videoView.isPlaying() && shouldTrackDuration()) {
                    trackDuration(videoView.getCurrentPosition() / 1000, offerId, viewingId);
                }
                if (progressTrackingStarted) {
                    handler.postDelayed(progressRunnable, 1000);
                }
            }
        };

        Utils.assertRunningOnMainThread();
        // Inserted at index 0 so the video sits beneath the web view and overlay controls already
        // in the container.
        containerView.addView(videoView, 0, containerLayoutParams);
    }

    @Override
    final void saveState(Bundle outState) {
        // Only payout state, the two URLs and the viewing id are saved; the video position is not,
        // which is why the restore path in setUp closes unfinished offers.
        outState.putBoolean("payout_complete", payoutComplete);
        outState.putString("thank_you_url", thankYouUrl);
        outState.putString("recovery_url", recoveryUrl);
        outState.putString("viewing_id", viewingId);
    }

    @Override
    final ViewGroup getContainerView() {
        Utils.assertRunningOnMainThread();
        return containerView;

    }

    @Override
    protected final void resumeView() {
        // Asks the web view to resume, shows the network error dialog again if needed, then
        // resumes the video.
        super.resumeView();

        if (webView != null) {
            webView.onResume();
        }

        // The dialog is shown again when it is still up or when pauseDialog dismissed it; a fresh
        // dialog replaces the field.
        if (networkErrorDialog != null && (networkErrorDialog.isShowing() || resumeDialogPending)) {
            showNetworkErrorDialog();
            resumeDialogPending = false;
        }

        // While a closable web view (the click-through page) is open, the video stays paused;
        // closing that view resumes it instead.
        if (closableWebView == null) {
            resumePlayback();
        }
    }

    @Override
    final void pauseView() {
        // Saves the position and drops audio focus before pausing the web view.
        pausePlayback();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    final void pauseDialog() {
        // Dismissed so it is not left attached to a paused activity; resumeDialogPending makes
        // resumeView show it again.
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            resumeDialogPending = true;
            networkErrorDialog.dismiss();
        }
    }

    @Override
    final void destroyView() {

        //resume disk io in the cache manager so that it doesn't block
        if (cacheManager != null) {
            // Called here as in close and onVideoFinished, so the cache manager's disk I/O resumes
            // however the controller ends.
            cacheManager.resumeDiskIOExecutor();
        }

        // Make sure focus is effectively relinquished.
        setAudioFocus(false);

        if (videoView != null) {
            // The video is stopped before the reference is dropped; callbacks that check videoView
            // for null then do nothing.
            videoView.stopPlayback();
            videoView = null;
        }
        if (webView != null) {
            // The web view is taken out of the container before destroy is called on it.
            if (webView.getParent() != null) {
                Utils.assertRunningOnMainThread();
                containerView.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        // Both dialogs are dismissed so they are not left attached to a destroyed activity.
        if (cancellationDialog != null && cancellationDialog.isShowing()) {
            cancellationDialog.dismiss();
        }
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            networkErrorDialog.dismiss();
        }

        super.destroyView();
    }

    @Override
    void onBackPressed() {
        // If the chrome client consumes the press, nothing else happens.
        if (webChromeClient.onHandleBackPressed()) {
            return;
        }

        // Priority order: an open click-through web view is popped first; then a finished payout
        // or an allowed close closes the offer; then, if the close button is shown, the press
        // toggles the cancellation dialog. Otherwise the press does nothing.
        if (closableWebView != null && closableWebView.getVisibility() == View.VISIBLE) {
            closableWebView.popWebViewFromBackStack(this);
        } else if (payoutComplete || closeAllowed) {
            close();
        } else if (showCloseButton) {
            if (cancellationDialog != null && cancellationDialog.isShowing()) {
                cancellationDialog.dismiss();
            } else {
                showCancellationDialog();
            }
        }

        //doesn't matter if they allow a close button, we will simply do nothing.
    }

    @Override
    public void removeNewClosableWebViewAndResumeOffer(boolean returnToOffer) {

        // Resume playback when returning to the offer.
        DraraTixLog.d("Removing WebView with closable nav bar.");
        super.removeNewClosableWebViewAndResumeOffer(returnToOffer);
        // onVideoFinished passes false, so removing the click-through view there never restarts
        // the video.
        if (returnToOffer) {
            resumePlayback();
        }
    }

    @Override
    final void updateLayout() {
        // Relaid out only while the payout is unfinished; this also keeps the restore path, where
        // payoutComplete is true and the controllers are null, from touching them.
        if (!payoutComplete) {
            learnMoreController.setLayoutParams(getLearnMoreLayout());
            skipController.setLayoutParams(getSkipControllerLayout());
            videoController.setLayoutParams(DraraTixVideoController.getVideoControllerLayout(activity));
        }
    }

    final void pausePlayback() {
        Utils.assertRunningOnMainThread();

        // Tracking stops and audio focus is released even if the video is not playing.
        stopProgressTracking();

        setAudioFocus(false);
        // The position is saved in milliseconds and the video hidden only when it is actually
        // playing, so pausing twice keeps the first saved position.
        if (!videoFinished && videoView != null && videoView.isPlaying()) {
            playbackPosition = videoView.getCurrentPosition();
            videoView.pause();
            videoView.setVisibility(View.GONE);
        }
    }

    final void resumePlayback() {
        // Ensure this doesn't run on any other thread than the main ui thread.
        Utils.assertRunningOnMainThread();

        // Once any network error dialog has been created, playback never resumes.
        if (networkErrorDialog != null) {
            return;
        }
        if (!videoFinished && videoView != null && !videoView.isPlaying()) {
            // The learn-more button reappears on each resume because pausePlayback callers, such
            // as its own click, may hide the video behind a web view.
            if (clickThroughUrl != null) {
                learnMoreController.setVisibility(View.VISIBLE);
            }

            Utils.assertRunningOnMainThread();

            // Calling run directly performs an immediate check and schedules the next one a second
            // later; the flag keeps a second resume from starting a duplicate chain.
            if (!progressTrackingStarted) {
                progressTrackingStarted = true;
                //we use the position runnable to handle the quartile tracking
                positionRunnable.run();
                //we use the progress runnable to handle the duration tracking
                progressRunnable.run();
            }

            setAudioFocus(true);

            videoView.setVisibility(View.VISIBLE);
            // Seeks to the millisecond position saved by pausePlayback before starting.
            videoView.seekTo(playbackPosition);
            videoView.start();

            // The controls start hidden on every resume; a tap on the container shows them.
            videoController.setVisibility(View.INVISIBLE);
            skipController.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Right-aligned above the video controller, with a 7 dp right margin in portrait or reverse
     * portrait, 20 dp otherwise, and a 25 dp bottom margin.
     */
    private RelativeLayout.LayoutParams getSkipControllerLayout() {
        int orientation = Utils.getCurrentScreenOrientation(activity);
        int padding;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            padding = 7;
        } else {
            padding = 20;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, videoController.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0,
                0,
                DraraTixViewUtilities.convertDpToPixel(padding, activity),
                DraraTixViewUtilities.convertDpToPixel(25, activity));
        return params;
    }

    /**
     * The left-aligned mirror of the skip layout: a 7 dp left margin in portrait, 20 dp otherwise,
     * and a 25 dp bottom margin.
     */
    private RelativeLayout.LayoutParams getLearnMoreLayout() {
        int orientation = Utils.getCurrentScreenOrientation(activity);
        int padding;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            padding = 7;
        } else {
            padding = 20;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, videoController.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(DraraTixViewUtilities.convertDpToPixel(padding, activity),
                0,
                0,
                DraraTixViewUtilities.convertDpToPixel(25, activity));
        return params;
    }

    /**
     * Method that presents a cancellation dialog and manages
     * its owns lifecycle.
     */
    final void showCancellationDialog() {
        Utils.assertRunningOnMainThread();

        //force the close if the data is unavailable
        if (offer.cancellationDialog == null || offer.cancellationDialog.messageText == null
                || offer.cancellationDialog.exitText == null || offer.cancellationDialog.continueText == null) {
            webView.getSettings().setJavaScriptEnabled(false);
            close();
            return;
        }

        DetachableClickListener clickListener = DetachableClickListener.wrap(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Exit button - close out of the ad.
                if (cancellationDialog != null && cancellationDialog.isShowing()) {
                    dialog.dismiss();
                }
                // JavaScript is turned off before close so page scripts cannot act while the offer
                // shuts down.
                webView.getSettings().setJavaScriptEnabled(false);
                close();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The negative exit button closes the offer; the positive continue button has no listener,
        // so it only dismisses the dialog, as do back and an outside touch.
        cancellationDialog = builder.setMessage(offer.cancellationDialog.messageText)
                .setNegativeButton(offer.cancellationDialog.exitText, clickListener)
                .setPositiveButton(offer.cancellationDialog.continueText, null)
                .setCancelable(true)
                .create();

        cancellationDialog.setCanceledOnTouchOutside(true);

        //show the dialog
        if (!activity.isFinishing()) {
            cancellationDialog.show();
        }
        // The wrapped click listener and the dialog are passed together, the same way the network
        // error dialog does below.
        clickListener.clearOnDetach(cancellationDialog);
    }

    @Override
    protected final void close() {
        Utils.assertRunningOnMainThread();

        // The closing flag makes close run once: the close pings, the intent extra and the base
        // close happen a single time however many paths call it.
        if (!closing) {

            //resume disk io in the cache manager so that it doesn't block
            if (cacheManager != null) {
                cacheManager.resumeDiskIOExecutor();
            }

            closing = true;
            if (webView != null) {
                // Loading about:blank stops the current page; onPageFinished ignores that URL, so
                // the recovery URL is kept.
                webView.loadUrl("about:blank");
            }

            // Attempt to fire close tracking.
            if (vastVideoTracking != null) {
                fireTrackingUrls(vastVideoTracking.closes);
            }

            // Passes the captured viewing id back through the activity's intent.
            activity.getIntent().putExtra("draratix_viewing_id_key", viewingId);

            super.close();
        }
    }

    protected final void handleLoadError() {
        Utils.assertRunningOnMainThread();
        // Nothing happens once the activity is finishing.
        if (!activity.isFinishing()) {
            if (webView != null) {
                webView.loadUrl("about:blank");
            }
            if (videoView != null && videoView.isPlaying()) {
                // The video is stopped, and the dialog shown next also blocks any later
                // resumePlayback.
                videoView.stopPlayback();
            }
            showNetworkErrorDialog();
        }
    }

    private void showNetworkErrorDialog() {
        Utils.assertRunningOnMainThread();
        String errorMsg = Utils.getActivityNetworkErrorMsg(activity);

        DetachableClickListener clickListener = DetachableClickListener.wrap(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Ok button - close out of the ad.
                if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
                    dialog.dismiss();
                }
                close();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog cannot be cancelled by back or an outside touch, so its Ok button, which
        // closes the offer, is the only way out.
        networkErrorDialog = builder.setMessage(errorMsg)
                .setNegativeButton("Ok", clickListener)
                .setCancelable(false)
                .create();
        networkErrorDialog.setCanceledOnTouchOutside(false);
        // As with the cancellation dialog, the field is set even when the dialog is not shown.
        if (!activity.isFinishing()) {
            networkErrorDialog.show();
        }
        clickListener.clearOnDetach(networkErrorDialog);
    }

    /**
     * shouldPayout is true only for natural completion; skip and player error pass false, so they
     * get no completion pings but still show the thank-you page.
     */
    final void onVideoFinished(boolean shouldPayout) {
        Utils.assertRunningOnMainThread();

        //resume disk io in the cache manager so that it doesn't block
        cacheManager.resumeDiskIOExecutor();

        // Hide the UI controls.
        videoController.setVisibility(View.GONE);
        skipController.setVisibility(View.GONE);
        learnMoreController.setVisibility(View.GONE);
        // Closes any open click-through page without resuming the video.
        removeNewClosableWebViewAndResumeOffer(false);
        setAudioFocus(false);
        // Stops the quartile and duration runnables so no pings fire after the video ends.
        stopProgressTracking();

        // Fire the completion tracking event.
        if (shouldPayout) {
            fireTrackingUrls(vastVideoTracking.completes);
        }

        // Make the webView visible now that the video is done.
        Utils.assertRunningOnMainThread();
        // With a thank-you URL the web view takes over, and payout and closing are allowed 8000 ms
        // (8 s) later, unless the page's complete call does so sooner. Without one, because the
        // player request failed or has not answered yet, a toast is shown and the offer closes.
        if (thankYouUrl != null) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(thankYouUrl);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    payoutComplete = true;
                    closeAllowed = true;
                }
            }, 8000L);

        } else {
            if (!activity.isFinishing()) {
                DraraTixViewUtilities.showProblemToast(activity, "There was a problem with the network call.");
                DraraTixLog.d("Error with call to catalog frame for vast");
                close();
            }
        }
        // A cancellation dialog left open from the video phase no longer applies and is dismissed.
        if (cancellationDialog != null && cancellationDialog.isShowing()) {
            cancellationDialog.dismiss();
        }
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.setVisibility(View.GONE);
        }
    }

    private void setAudioFocus(boolean isFocused) {
        // Manage the audio focus on video state changes.
        Utils.assertRunningOnMainThread();

        if (audioManager != null) {
            if (isFocused) {
                // Requests permanent gain on the music stream; the same listener object is later
                // passed to abandonAudioFocus, so requests and releases pair up.
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } else {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }
    }

    private void fireTrackingUrls(final List<String> trackingUrls) {
        Utils.assertRunningOnMainThread();

        // A null list is skipped, so absent tracking events send nothing.
        if (trackingUrls == null) {
            return;
        }
        for (String url : trackingUrls) {
            fireTrackingUrl(url);
        }
    }

    final void fireTrackingUrl(final String url) {
        // Invalid URLs are skipped silently; valid ones are sent as asynchronous GETs whose
        // response is closed unread, with failures only logged.
        if (Utils.isValidUrl(url)) {
            try {
                HttpRequest.createGet(url).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        DraraTixLog.d("Failed to hit tracking endpoint: " + url);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // just discard
                        response.close();
                    }
                });
            } catch (IllegalStateException ex) {
                DraraTixLog.e("Error sending vast tracking for url " +
                        url + " with error msg - " + ex.getMessage());
            }
        }
    }

    final void stopProgressTracking() {
        Utils.assertRunningOnMainThread();
        // Removing the callbacks cancels pending posts, and the cleared flag stops any run already
        // in progress from posting again.
        if (progressTrackingStarted) {
            progressTrackingStarted = false;
            handler.removeCallbacks(positionRunnable);
            handler.removeCallbacks(progressRunnable);
        }
    }

    private void setRecoveryUrl(String recoveryUrl) {
        Utils.assertRunningOnMainThread();
        // Called from onPageFinished; setUp's restore path instead writes the field directly from
        // the bundle.
        this.recoveryUrl = recoveryUrl;
    }

    /**
     * Shows the video controller and skip controller if hidden, hides them otherwise.
     */
    private void toggleVideoControls() {
        Utils.assertRunningOnMainThread();
        // The close and skip controls are toggled together, while the learn-more button is left as
        // it is.
        if (videoController.getVisibility() == View.INVISIBLE) {
            videoController.setVisibility(View.VISIBLE);
            skipController.setVisibility(View.VISIBLE);
            return;
        }
        videoController.setVisibility(View.INVISIBLE);
        skipController.setVisibility(View.INVISIBLE);
    }

    /**
     * Randomly decides whether duration tracking is reported, using the global tracking probability
     * if set, else the offer's probability if set, else a probability of 0.2.
     */
    private boolean shouldTrackDuration() {
        Utils.assertRunningOnMainThread();
        // Precedence: a global probability of zero or more wins, then this controller's
        // trackingProbability if set, then 0.2. With the default, each one-second check reports
        // with chance 0.2, so a 30 second video sends about six samples on average.
        if (Utils.getTrackingProbability() >= 0.0F) {
            return random.nextFloat() < Utils.getTrackingProbability();
        }
        if (trackingProbability != -1.0F) {
            return random.nextFloat() < trackingProbability;
        }
        return random.nextFloat() <= 0.2F;
    }

    private void trackDuration(int duration, String offerId, String viewingId) {
        Utils.assertRunningOnMainThread();
        // Created lazily once with the offer and viewing ids current at that moment; a later
        // change of viewingId does not reach an existing request.
        if (durationTrackingRequest == null) {
            durationTrackingRequest = new DurationTrackingRequest(offerId, viewingId);
        }
        // Each sample is the playback position in whole seconds, sent as a decimal string.
        durationTrackingRequest.enqueue(Integer.toString(duration));
    }

}
