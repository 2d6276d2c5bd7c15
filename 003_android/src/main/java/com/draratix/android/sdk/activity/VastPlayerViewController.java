/*
 * Runs a full-screen video offer inside a host activity: it plays a cached video in a VideoView
 * under a control bar, fires VAST tracking URLs and shows thank-you or recovery pages in a
 * WebView. initLayout builds the views on the main thread and takes one of two paths. With saved
 * state it only restores the payout state and URLs, showing a page after payout and closing
 * otherwise. Without it, it reads the offer from the extras, looks up its cache entry, starts a
 * background player request that fills in the thank-you URL and tracking values, and asks the
 * cache manager for the local video file. The Activity* listeners it creates receive this
 * controller, and static helpers let other package classes change its private state. Every path
 * here that ends the session goes through closeActivity, which acts once and returns a completed
 * or cancelled result.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.VastVideoTracking;
import com.draratix.android.sdk.graphics.DraraTixVideoController;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.BaseThreadPoolExecutor;
import com.draratix.android.sdk.utility.CacheManagerInterface;
import com.draratix.android.sdk.utility.DurationTrackingRequest;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixOfferHolder;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.IApiHelper;
import com.draratix.android.sdk.utility.OfferHolder;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.draratix.android.sdk.utility.PlayerRequestTask;
import com.draratix.android.sdk.utility.Utils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;

final class VastPlayerViewController extends DraraTixBaseViewController {

    // Used to execute player frame requests
    private static final ExecutorService playerRequestExecutor = BaseThreadPoolExecutor.newFixedThreadPool("player_request_thread", 1);

    /**
     * Intent extras; the constructor rejects null, and the fresh-start path reads the offer from
     * them.
     */
    private Bundle extras;
    /**
     * Non-null only when the activity is recreated; it selects the restore path in initLayout.
     */
    private Bundle savedState;

    /**
     * Set through setRecoveryUrl, saved in onCreate's bundle, and loaded ahead of the thank-you
     * page on restore after payout.
     */
    String recoveryUrl;
    /**
     * Filled from the player request's redirect URL or from saved state; loadThankYouPageOrClose
     * closes the session while it is still null.
     */
    String thankYouUrl;
    /**
     * Decimal viewing id from the player request or saved state, returned to the caller as an
     * intent extra in closeActivity.
     */
    String viewingId;
    String offerId;
    String trackingToken;
    /**
     * Created lazily by the first sendDurationUpdate call and reused afterwards.
     */
    DurationTrackingRequest durationTracking;
    /**
     * Chance from the player response used by shouldSendDurationUpdate; a value of -1 makes it
     * fall through to the 0.2 default.
     */
    float trackingProbability;

    /* Primary WebView that loads the thank you and recovery pages */
    WebView webView;
    /* Secondary WebView created for windows opened by the primary WebView */
    private WebView secondaryWebView;
    /* VideoView which plays the video asset */
    VideoView videoView;
    /* DraraTixVideoController which displays the video controls */
    DraraTixVideoController videoController;

    // Progress information
    Handler handler;
    /**
     * Progress tracker built on the fresh-start path; onResume runs it once per start and
     * cancelProgressCallback removes its pending posts from handler.
     */
    Runnable progressRunnable;
    /**
     * Created only on the fresh-start path, so shouldSendDurationUpdate relies on that path having
     * run.
     */
    Random random;
    /**
     * Keeps the progress runnable from being started twice; cleared by cancelProgressCallback.
     */
    boolean progressStarted;
    /**
     * Playback position in milliseconds saved by pauseVideo and sought to on resume; starts at -1.
     */
    int savedPosition;
    int duration;

    // Contains the vast tracking urls
    VastVideoTracking vastTracking;
    /**
     * Local path of the cached video, delivered by the cache manager's callback.
     */
    private String localVideoPath;

    // AlertDialogs for network errors and exiting
    AlertDialog networkErrorDialog;
    /**
     * Quit confirmation built only on the fresh-start path; Quit hands off to
     * ActivityQuitClickListener and Cancel just dismisses.
     */
    AlertDialog exitDialog;

    // Callback that closes the activity when invoked.
    ExitCallback exitCallback;

    /**
     * Defaults to true and is then taken from the offer; decides whether the controls get a close
     * button and whether onDestroy toggles the exit dialog.
     */
    private boolean showCloseButton = true;
    /**
     * Set by the first closeActivity call so later calls do nothing.
     */
    private boolean finished;
    /**
     * Records that onPause hid the network error dialog so onResume shows it again.
     */
    private boolean dismissedByPause;
    /**
     * Chooses the activity result and onDestroy's behaviour, and is saved across recreation.
     */
    private boolean payoutComplete;
    /**
     * When set, and the WebView exists, the quit flow waits up to two seconds instead of closing
     * immediately.
     */
    boolean canClose;

    // Vast Tracking States
    private boolean impressionsTracked;
    /**
     * Once set by markVideoCompleted, pauseVideo and the resume runnable leave playback alone.
     */
    boolean videoCompleted;
    /**
     * Completion and quartile flags are each set through their mark helper, which always returns
     * true.
     */
    boolean completeTracked;
    boolean midpointTracked;
    boolean firstQuartileTracked;
    boolean thirdQuartileTracked;

    // Helpers and services
    final CacheManagerInterface cacheManager;
    private OfferHolder offerHolder;
    /**
     * Must exist before any error report; setupLocalDataModels fills it early in initLayout.
     */
    IApiHelper apiHelper;
    /**
     * Only set on the fresh-start path; setAudioFocus does nothing while it is null.
     */
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Only stores its arguments; views are built later in initLayout. savedState may be null,
     * extras may not.
     */
    public VastPlayerViewController(
            Activity activity,
            Bundle extras,
            Bundle savedState,
            CacheManagerInterface cacheManager) {
        super(activity);
        Utils.assertRunningOnMainThread();

        if (extras == null) {
            throw new IllegalArgumentException();
        }
        this.extras = extras;
        this.savedState = savedState;
        this.cacheManager = cacheManager;
    }

    /**
     * Builds all views and picks restore or fresh start; every failure path reports a client error
     * where shown and then closes.
     */
    @Override
    final void initLayout() {
        super.initLayout();

        // Bound to the main looper, so the resume and quit delays and the progress callbacks run
        // on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        // setupWebView runs first because both paths may load pages into webView;
        // setupLocalDataModels then provides apiHelper for the error reports below.
        setupWebView();
        setupLocalDataModels();
        // Recreation path: playback is not restored, only the payout state, URLs and viewing id.
        if (savedState != null) {
            setPayoutComplete(savedState.getBoolean("payout_complete"));
            thankYouUrl = savedState.getString("thank_you_url");
            viewingId = savedState.getString("viewing_id");
            recoveryUrl = savedState.getString("recovery_url");

            // Example: payout done with both URLs saved loads the recovery page, not the thank-you
            // page; without payout the session closes as cancelled.
            if (payoutComplete) {
                if (recoveryUrl != null) {
                    webView.loadUrl(recoveryUrl);
                } else if (thankYouUrl != null) {
                    webView.loadUrl(thankYouUrl);
                } else {
                    apiHelper.sendClientError(
                            DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                            "thank_you_url cannot be null, when payout is complete.",
                            DraraTixLog.getLoggedMessages());
                    closeActivity();
                }
            } else {
                closeActivity();
            }
        } else {
            Offer offer = null;
            // A missing extra, or one that is not an Offer, ends the session before any view for
            // playback exists.
            Parcelable parcelableExtra = extras.getParcelable("&%&hyprmx_offerkey()*");

            if (parcelableExtra != null && parcelableExtra instanceof Offer) {
                offer = (Offer) parcelableExtra;
            } else {
                String errorMsg = "The operation could not be completed. VAST Asset Removed before Offer presented.";
                DraraTixLog.e(errorMsg);
                apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, errorMsg, DraraTixLog.getLoggedMessages());
                closeActivity();
                return;
            }

            showCloseButton = offer.isShowCloseButton();
            String offerId = offer.getId();
            Utils.assertRunningOnMainThread();
            this.offerId = offerId;
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            Utils.assertRunningOnMainThread();
            audioFocusListener = new ActivityAudioFocusListener(this);
            // Both helpers already exist from the earlier call, so this leaves them unchanged.
            setupLocalDataModels();

            final OfferCacheEntity offerCacheEntity = cacheManager.getOfferCacheEntity(offer.getId());
            // We need to have the asset and offer when presenting.
            if (offerCacheEntity == null) {
                String errorMessage = "The operation could not be completed. VAST Asset Removed before Offer presented.";
                DraraTixLog.e(errorMessage);
                apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, errorMessage, DraraTixLog.getLoggedMessages());
                closeActivity();
                return;
            }
            // Tracking URLs come from the cache entry; impressions fire below and close tracking
            // fires in closeActivity.
            vastTracking = offerCacheEntity.getVastVideoTracking();

            if (thankYouUrl == null) {
                Utils.assertRunningOnMainThread();
                // A null or empty player URL skips the request, leaving thankYouUrl unset;
                // otherwise the request runs on the shared single-thread executor and its listener
                // updates this controller.
                String playerVastUrl = apiHelper.getOfferPlayerVastUrl(offer.getId(),
                        offer.getTransactionId(), offer.getRewardToken());
                // Create player frame request
                if (playerVastUrl != null && playerVastUrl.length() > 0) {
                    new PlayerRequestTask(new ActivityPlayerRequestListener(this, playerVastUrl))
                            .executeOnExecutor(playerRequestExecutor, playerVastUrl);
                }
            }

            // Fresh playback state; -1 marks the position and duration as not yet known.
            random = new Random();
            progressStarted = false;
            savedPosition = -1;
            duration = -1;

            /* Retrieve the cached video file */
            cacheManager.pauseAndRetrieveAssetFilePath(
                    offerCacheEntity.getAssetKey(),
                    new CacheManagerInterface.RetrieveAssetFileListener() {
                        // Receives the cached file path on the main thread.
                        @Override
                        public void onResult(String filepath) {
                            Utils.assertRunningOnMainThread();
                            // Null path: the entry claims a finished download but no file exists,
                            // so the asset is marked incomplete before the error is reported and
                            // the session closed.
                            if (filepath == null) {
                                String errorMessage =
                                        "Video does not exist, even though assetCacheEntity  is stating it is completed.";
                                DraraTixLog.e(errorMessage);
                                cacheManager.setAssetIncomplete(offerCacheEntity.getAssetKey());
                                apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError,
                                        errorMessage, DraraTixLog.getLoggedMessages());
                                closeActivity();
                            } else {
                                localVideoPath = filepath;
                                videoView.setVideoPath(localVideoPath);
                            }
                        }
                    }, activity);

            setupVideoView();
            setupControlsView();

            // Cancelable by back press or a touch outside; only Quit starts the closing flow.
            exitDialog = new AlertDialog.Builder(activity)
                    .setMessage("Your reward has not been delivered yet!\n" +
                            "Are you sure you want to exit?")
                    .setNegativeButton("Quit", new ActivityQuitClickListener(this))
                    .setPositiveButton("Cancel", null)
                    .setCancelable(true).create();
            exitDialog.setCanceledOnTouchOutside(true);

            videoView.bringToFront();
            videoController.bringToFront();

            // The creative-view and impression URLs fire once per controller, guarded by
            // impressionsTracked.
            if (!impressionsTracked) {
                impressionsTracked = true;
                fireTrackingUrls(vastTracking.getCreativeView());
                fireTrackingUrls(vastTracking.getImpressionTracker());
            }

            /* Setup Progress Callback */
            Utils.assertRunningOnMainThread();
            progressRunnable = new ActivityProgressTracker(this);

            // The video is added below all other views.
            Utils.assertRunningOnMainThread();
            ((ViewGroup) rootLayout).addView(videoView, 0, layoutParams);
        }
    }

    /**
     * Writes the payout flag, URLs and viewing id into the given bundle under the same keys
     * initLayout reads on restore; the bundle must not be null.
     */
    @Override
    final void onCreate(Bundle savedState) {
        Utils.assertRunningOnMainThread();
        savedState.putBoolean("payout_complete", payoutComplete);
        savedState.putString("thank_you_url", thankYouUrl);
        savedState.putString("recovery_url", recoveryUrl);
        savedState.putString("viewing_id", viewingId);
    }

    /**
     * Sets up the video controls shown over the video.
     */
    private void setupControlsView() {
        Utils.assertRunningOnMainThread();
        // Controls are 270dp wide, centered at the bottom with a 35dp bottom margin, converted to
        // pixels for this display.
        RelativeLayout.LayoutParams videoControllerLayoutParams = new RelativeLayout.LayoutParams(DraraTixViewUtilities.convertDpToPixel(270, activity), RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoControllerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoControllerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoControllerLayoutParams.setMargins(0, 0, 0, DraraTixViewUtilities.convertDpToPixel(35, activity));

        videoController = new DraraTixVideoController(activity, showCloseButton);
        // The close listener is attached only when the offer allows a close button.
        if (showCloseButton) {
            videoController.setCloseButtonOnClickListener(new ActivityDialogClickListener(this));
        }
        videoController.setVisibility(View.GONE); // Hide controls for now.
        Utils.assertRunningOnMainThread();
        ((ViewGroup) rootLayout).addView(videoController, videoControllerLayoutParams);
    }

    /**
     * Sets up the VideoView which will play the offer's video.
     */
    private void setupVideoView() {
        Utils.assertRunningOnMainThread();
        // Built with the application context and only stored here; initLayout adds it to the
        // layout at index 0.
        VideoView videoView = new VideoView(activity.getApplicationContext());
        videoView.setTag(VideoView.class.getSimpleName());
        // Each listener receives this controller and handles preparation, completion, touch or
        // errors.
        videoView.setOnPreparedListener(new ActivityMediaPreparedListener(this));
        videoView.setOnCompletionListener(new ActivityMediaCompletionListener(this));
        videoView.setOnTouchListener(new ActivityTouchListener(this));
        videoView.setOnErrorListener(new ActivityMediaErrorListener(this));
        this.videoView = videoView;
        this.videoView.requestFocus();
    }

    /**
     * Reshows a network error dialog hidden by onPause, then after 500 ms restarts playback if
     * allowed.
     */
    @Override
    protected final void onResume() {
        if (webView != null) {
            webView.onResume();
        }

        // Example: onPause hid a showing dialog and set dismissedByPause, so it is shown again
        // here and the flag is cleared.
        if (networkErrorDialog != null && (networkErrorDialog.isShowing() || dismissedByPause)) {
            networkErrorDialog.show();
            dismissedByPause = false;
        }

        // Resume video playback after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.assertRunningOnMainThread();
                // Once a network error dialog exists, shown or not, playback does not restart; a
                // completed or already playing video is also left alone.
                if (networkErrorDialog == null && !videoCompleted && videoView != null && !videoView.isPlaying()) {
                    if (!progressStarted) {
                        progressStarted = true;
                        progressRunnable.run();
                    }
                    // Resumes from the position pauseVideo saved.
                    videoView.seekTo(savedPosition);
                    videoView.start();
                    videoController.setVisibility(View.GONE); // Hide video controls during playback
                }
            }
        }, 500);
    }

    /**
     * Pauses the video, saving its position, and pauses the primary WebView.
     */
    @Override
    final void onStart() {
        pauseVideo();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Hides a showing network error dialog and records that so onResume can show it again.
     */
    @Override
    final void onPause() {
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            dismissedByPause = true;
            networkErrorDialog.dismiss();
        }
    }

    /**
     * Resumes cache disk IO, drops audio focus, stops playback and destroys the primary WebView,
     * nulling it so later null checks skip it.
     */
    @Override
    final void onStop() {
        cacheManager.resumeDiskIOExecutor();
        setAudioFocus(false);
        if (videoView != null) {
            videoView.stopPlayback();
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Before payout this only toggles the exit dialog, and only when the close button is allowed;
     * after payout it steps back in the secondary WebView or closes the session.
     */
    @Override
    final void onDestroy() {
        Utils.assertRunningOnMainThread();
        if (!payoutComplete) {
            if (showCloseButton) {
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                } else {
                    exitDialog.show();
                }
            }
        } else {
            Utils.assertRunningOnMainThread();
            if (secondaryWebView != null) {
                popSecondaryWebView();
            } else {
                closeActivity();
            }
        }
    }

    /**
     * Pauses the VideoView and remembers the playback position.
     */
    final void pauseVideo() {
        Utils.assertRunningOnMainThread();
        if (!videoCompleted && videoView != null) {
            // Stops progress callbacks before saving the position so none fire while paused.
            cancelProgressCallback();
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    /**
     * Setup the primary WebView and its javascript interface.
     */
    private void setupWebView() {
        Utils.assertRunningOnMainThread();
        webView = new WebView(activity);
        webView.setTag(WebView.class.getSimpleName());
        webView.setId(1);
        // JavaScript, DOM storage and multiple windows are on; a page's request for a new window
        // goes to ChromeClient.onCreateWindow.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.OFF);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setBackgroundColor(Color.BLACK);
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new ActivityWebViewClient(this));

        Utils.assertRunningOnMainThread();
        OfferJSInterface ojsi = new OfferJSInterface();
        ojsi.setOnJSEventListener(new ActivityJsEventListener(this));
        // Pages call back through this JavaScript name; events are passed to
        // ActivityJsEventListener with this controller.
        webView.addJavascriptInterface(ojsi, "AndroidOfferViewerJavascriptInterface");

        Utils.assertRunningOnMainThread();
        ((ViewGroup) rootLayout).addView(webView, layoutParams);
        webView.setVisibility(View.GONE);
    }

    private void setPayoutComplete(boolean payoutComplete) {
        Utils.assertRunningOnMainThread();
        this.payoutComplete = payoutComplete;
    }

    /**
     * Navigates back in the secondary WebView, or removes it when it has no history.
     */
    private void popSecondaryWebView() {
        Utils.assertRunningOnMainThread();
        DraraTixLog.v("popSecondaryWebViewFromBackStack");
        // Requires secondaryWebView to be non-null.
        if (secondaryWebView.canGoBack()) {
            DraraTixLog.v(" - and going back");
            secondaryWebView.goBack();
        } else {
            DraraTixLog.v(" - hiding and showing primary");
            Utils.assertRunningOnMainThread();
            ((ViewGroup) rootLayout).removeView(secondaryWebView);
            secondaryWebView = null;
        }
    }

    /**
     * Close the containing Activity.
     */
    protected final void closeActivity() {
        Utils.assertRunningOnMainThread();
        // Calls from the quit delay, exit callback and dialogs all end here, but only the first
        // one does the work.
        if (!finished) {
            finished = true;
            if (webView != null) {
                // A blank page stops whatever the WebView was running before the activity
                // finishes.
                webView.loadUrl("about:blank");
            }
            Utils.assertRunningOnMainThread();
            // The viewing id goes back on the launching intent; it stays null if no player request
            // succeeded and no saved value was restored.
            activity.getIntent().putExtra("draratix_viewing_id_key", viewingId);

            // Result is OFFER_COMPLETED only after payout, otherwise OFFER_CANCELLED.
            if (payoutComplete) {
                activity.setResult(DraraTixHelper.OFFER_COMPLETED, activity.getIntent());
            } else {
                activity.setResult(DraraTixHelper.OFFER_CANCELLED, activity.getIntent());
            }

            // Close tracking fires only when tracking was loaded on the fresh-start path.
            if (vastTracking != null) {
                fireTrackingUrls(vastTracking.getCloseLinear());
            }
            activity.finish();
        }
    }

    /**
     * Displays a dialog telling the user that a network error has occurred, and closes the
     * activity when it is dismissed.
     */
    protected final void showNetworkError() {
        Utils.assertRunningOnMainThread();
        // Does nothing once the activity is finishing.
        if (!activity.isFinishing())  {
            if (webView != null) {
                // Stops the web content and the video before showing the dialog.
                webView.loadUrl("about:blank");
            }

            if (videoView != null && videoView.isPlaying()) {
                videoView.stopPlayback();
            }

            String errorMessage = Utils.getActivityNetworkErrorMsg(this.activity);

            // Not cancelable; Ok is the only way out and it closes the session.
            networkErrorDialog = new AlertDialog.Builder(activity)
                    .setMessage(errorMessage)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            closeActivity();
                        }
                    })
                    .setCancelable(false).create();

            networkErrorDialog.setCanceledOnTouchOutside(false);
            networkErrorDialog.show();
        }
    }

    /**
     * Requests music-stream focus when true and abandons it when false, using the same listener
     * both times.
     */
    final void setAudioFocus(boolean hasAudioFocus) {
        Utils.assertRunningOnMainThread();
        if (audioManager != null) {
            if (hasAudioFocus) {
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            } else {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }
    }

    /**
     * Sends one asynchronous GET per URL; failures are only logged and responses are ignored. A
     * null list returns at once, and an empty one sends nothing.
     */
    private void fireTrackingUrls(List<String> urls) {
        Utils.assertRunningOnMainThread();
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            HttpRequest get = HttpRequest.createGet(url);
            get.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    DraraTixLog.d("Failed to hit tracking endpoint: " + url);
                }

                @Override
                public void onResponse(Response response) throws IOException {

                }
            });
        }
    }

    /**
     * Clearing the flag lets onResume start the progress runnable again later.
     */
    final void cancelProgressCallback() {
        Utils.assertRunningOnMainThread();
        if (progressStarted) {
            progressStarted = false;
            handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Fills each helper from its shared instance only when unset, so repeat calls change nothing.
     */
    private void setupLocalDataModels() {
        if (offerHolder == null) {
            offerHolder = DraraTixOfferHolder.getInstance();
        }
        if (apiHelper == null) {
            apiHelper = ApiHelper.getInstance();
        }
    }

    /**
     * Makes closeActivity report a completed offer and onDestroy close instead of showing the exit
     * dialog.
     */
    static void markPayoutComplete(VastPlayerViewController controller) {
        controller.setPayoutComplete(true);
    }

    static void setRecoveryUrl(VastPlayerViewController controller, String recoveryUrl) {
        Utils.assertRunningOnMainThread();
        controller.recoveryUrl = recoveryUrl;
    }

    static boolean markVideoCompleted(VastPlayerViewController controller) {
        controller.videoCompleted = true;
        return true;
    }

    /**
     * The list is passed through unchecked; null is ignored by fireTrackingUrls.
     */
    static void fireTrackingUrlsFor(VastPlayerViewController controller, List list) {
        controller.fireTrackingUrls(list);
    }

    // Loads the thank you page, or closes the activity when there is none.
    static void loadThankYouPageOrClose(VastPlayerViewController controller) {
        Utils.assertRunningOnMainThread();
        if (controller.thankYouUrl != null) {
            // Requires webView to still exist; onStop destroys and nulls it.
            controller.webView.loadUrl(controller.thankYouUrl);
            return;
        }
        // A null thankYouUrl means no successful player request and no restored URL, so the user
        // sees a toast before the session closes.
        DraraTixViewUtilities.showProblemToast(controller.activity, "There was a problem with the network call.");
        DraraTixLog.d("Error with call to catalog frame for vast");
        controller.closeActivity();
    }

    // Toggles the visibility of the video controls.
    static void toggleVideoControllerVisibility(VastPlayerViewController controller) {
        Utils.assertRunningOnMainThread();
        if (controller.videoController.getVisibility() == View.GONE) {
            controller.videoController.setVisibility(View.VISIBLE);
        } else {
            controller.videoController.setVisibility(View.GONE);
        }
    }

    static boolean markFirstQuartileTracked(VastPlayerViewController controller) {
        controller.firstQuartileTracked = true;
        return true;
    }

    static boolean markMidpointTracked(VastPlayerViewController controller) {
        controller.midpointTracked = true;
        return true;
    }

    static boolean markThirdQuartileTracked(VastPlayerViewController controller) {
        controller.thirdQuartileTracked = true;
        return true;
    }

    static boolean markCompleteTracked(VastPlayerViewController controller) {
        controller.completeTracked = true;
        return true;
    }

    // Randomly decides whether a duration update should be sent, using the global
    // probability first, then the one from the player request, then a default of 0.2.
    static boolean shouldSendDurationUpdate(VastPlayerViewController controller) {
        Utils.assertRunningOnMainThread();
        // Example: a global value of 0.3 with nextFloat 0.25 sends; a negative global value moves
        // on to the next rule.
        if (Utils.getTrackingProbability() >= 0.0F) {
            return controller.random.nextFloat() < Utils.getTrackingProbability();
        }
        if (controller.trackingProbability != -1.0F) {
            return controller.random.nextFloat() < controller.trackingProbability;
        }
        // The default uses <=, so a draw of exactly 0.2 still sends.
        return controller.random.nextFloat() <= 0.2F;
    }

    static void sendDurationUpdate(VastPlayerViewController controller, int position, String url, int videoDuration) {
        Utils.assertRunningOnMainThread();
        // The URL and duration of the first call are kept; later calls only add their position, as
        // a decimal string.
        if (controller.durationTracking == null) {
            controller.durationTracking = new DurationTrackingRequest(url, videoDuration);
        }
        controller.durationTracking.enqueue(Integer.toString(position));
    }

    /**
     * Implemented by ActivityQuitExitCallback, which closes the activity when onExit is called.
     */
    interface ExitCallback {
        void onExit();
    }

    /**
     * A basic Chrome client for use with our WebViews.
     */
    private final class ChromeClient extends WebChromeClient {

        /**
         * Creates a hidden secondary WebView for each new window, adds it to the layout and hands
         * it back through the transport message. Each call overwrites secondaryWebView, so only
         * the newest window can be popped.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, android.os.Message resultMsg) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            secondaryWebView = new WebView(view.getContext());
            secondaryWebView.getSettings().setJavaScriptEnabled(true);
            secondaryWebView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
            secondaryWebView.getSettings().setDomStorageEnabled(true);
            secondaryWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A null URL lets the WebView handle loading itself.
                    if (url == null) {
                        return false;
                    }

                    Uri uri = Uri.parse(url);

                    if (url.startsWith("tel:") || url.startsWith("voicemail:") || url.startsWith("sms:")
                            || url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("google.streetview:")
                            || url.startsWith("market:") || "www.youtube.com".equalsIgnoreCase(uri.getHost())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK lets the outside app start in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            DraraTixViewUtilities.showProblemToast(activity, "Could not find Activity to display.");
                            DraraTixLog.e("Could not handle intent with URI: " + url, e);
                        }

                        popSecondaryWebView();
                        return true;
                    }

                    // Ordinary links load here and make the secondary view visible.
                    secondaryWebView.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            secondaryWebView.setVisibility(View.GONE);
            Utils.assertRunningOnMainThread();
            ((ViewGroup) rootLayout).addView(secondaryWebView,
                    layoutParams);

            // Passing the view back and sending the message completes the window creation;
            // returning true accepts the window.
            transport.setWebView(secondaryWebView);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * Logs page console output with its line and source; returning true marks the message as
         * handled.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            DraraTixLog.d("console: " + consoleMessage.message() + " -- from line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            return true;
        }

        /**
         * Older console callback form, logged the same way.
         */
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            DraraTixLog.d("console: " + message + " -- from line "
                    + lineNumber + " of "
                    + sourceID);
        }
    }
}
