/*
 * Runs a full-screen VAST video offer for a host activity, then shows a thank-you web page.
 * onCreate restores saved state or reads the offer from the extras, requests the thank-you URL on
 * a background thread, gets the cached video file path, and builds the video view. While the video
 * plays, a one-second progress tick fires VAST start and quartile pings and sampled duration
 * updates. On completion the thank-you page loads in a WebView, and its JavaScript bridge reports
 * payout, the recovery URL and close requests. Nearly every method asserts the main thread, and
 * bridge callbacks return to it through runOnUiThread before they touch shared fields. handleExit
 * sets the activity result from the payout flag, fires close tracking and asks the offer holder to
 * recheck offers.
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
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.Trampoline;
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
import com.draratix.android.sdk.utility.OnJSEventListener;
import com.draratix.android.sdk.utility.PlayerRequestTask;
import com.draratix.android.sdk.utility.Utils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;

/**
 * Package-private controller driven by the host activity's lifecycle calls. The offer holder and
 * API helper fall back to shared singletons in onCreate unless the setters inject other ones
 * first.
 */
class DraraTixVastViewController extends DraraTixBaseViewController {

    /**
     * Constants
     */
    private static final long VIDEO_PROGRESS_TIMER_CHECKER_DELAY = 1000;
    /**
     * View id given to the primary web view so it can be told apart from popup windows.
     */
    private static final int DRARATIX_PRIMARY_WEBVIEW = 1;
    /**
     * Fractions of the duration. A quartile fires only when progress strictly exceeds its marker,
     * so in a 20000 ms video the first quartile fires once the position passes 5000 ms, not at
     * exactly 5000.
     */
    private static final float FIRST_QUARTER_MARKER = .25f;
    private static final float MID_POINT_MARKER = .5f;
    private static final float THIRD_QUARTER_MARKER = .75f;

    // Used when making the call to the catalog, for the thank you url and to get vast url
    private static final String PLAYER_REQUEST_THREAD_NAME = "player_request_thread";
    /**
     * Holds one thread, so player requests run one at a time in the order they are submitted. The
     * field is static, so every controller instance shares it.
     */
    private static final ExecutorService EXECUTOR_FOR_PLAYER_REQUEST = BaseThreadPoolExecutor
            .newFixedThreadPool(PLAYER_REQUEST_THREAD_NAME, 1);

    /**
     * Saved-state keys. onSaveInstanceState writes each value under one of these keys and onCreate
     * reads it back under the same key, so the key pairs must stay in step.
     */
    private static final String PAYOUT_COMPLETE = "payout_complete";
    private static final String THANK_YOU_URL = "thank_you_url";
    private static final String RECOVERY_URL = "recovery_url";
    private static final String VIEWING_ID = "viewing_id";
    private static final String VIDEO_COMPLETE = "video_complete";
    private static final String VAST_TRACKING = "vast_tracking";
    private static final String POSITION_ON_PAUSE = "position_on_pause";

    // Vast video tracking strings
    private static final String VIDEO_START = "video_start";
    private static final String VIDEO_FIRST_QUARTILE = "video_first_quartile";
    private static final String VIDEO_SECOND_QUARTILE = "video_second_quartile";
    private static final String VIDEO_THIRD_QUARTILE = "video_third_quartile";
    private static final String VIDEO_IMPRESSION = "video_impression";

    /**
     * The key is used as spelled by both save and restore, so changing it only here would lose the
     * saved value on recreation.
     */
    private static final String PROBABILITY_OF_DURATION_UPDATE = "probablilty_of_duration_update";
    /**
     * Its value records only whether the dialog object existed, not whether it was visible.
     */
    private static final String WAS_SHOWING_INTERNET_CONNECTIVITY_ERROR_DIALOG = "was_showing_internet_connectivity_error_dialog";
    private static final String VIEWING_TOKEN = "viewing_token";
    private static final String SHOW_CLOSE_BUTTON = "show_close_button";

    /**
     * Member Variables
     */
    private String _offerId;
    /**
     * Intent extras. Besides the TV flag, they must hold the parcelled offer whenever the offer
     * path in onCreate runs.
     */
    private Bundle _extras;
    /**
     * Non-null only when the activity is being recreated. It selects the restore branch in
     * onCreate.
     */
    private Bundle _savedInstanceState;
    private VideoView _videoView;
    private String _videoFileUrl;
    private WebView _webView;
    /**
     * Window opened by page script through onCreateWindow. While it is non-null, back presses step
     * through it instead of exiting.
     */
    private WebView _secondaryWebView;
    private DraraTixVideoController _draraTixVideoController;
    /**
     * A non-null value means a connectivity error dialog was created. resumeVideo then refuses to
     * play, onCreate skips offer setup, and the dialog is recreated after rotation.
     */
    private AlertDialog _internetConnectionErrorDialog;
    private AlertDialog _offerCancelAlertDialog;
    /**
     * Set by a load or SSL error in the primary web view and checked when a page finishes, so the
     * next finished load shows the connectivity dialog instead of the page.
     */
    private boolean _haveErrorLoadingThankYouUrl = false;
    /**
     * Main-looper handler used for the TV context delay, the resume after focus regain, and the
     * progress ticks.
     */
    private Handler _uiHandler;

    /**
     * Supplied by page script. When onCreate recreates a paid-out controller, this URL is loaded
     * before the thank-you URL.
     */
    private String _recoveryUrl;
    // The url to load in the webview
    private String _thankYouUrl;

    /**
     * Set true only by the bridge's payoutComplete callback or by restored state. It decides the
     * activity result and whether back exits without confirmation.
     */
    protected boolean _payoutComplete;
    private boolean _canLoadWebView;
    /**
     * Defaults to true but is overwritten by restored state or by the offer's own setting.
     */
    protected boolean _showCloseButton = true;
    /**
     * Computed in onBackPressed and reported by isActivityTopOfBackStack.
     */
    private boolean _shouldDispatch;

    // Vast Video tracking
    private int _seekerPositionOnPause;
    /**
     * Lists of tracking URLs taken from the cached offer entity. It is parcelled into the saved
     * state so it survives recreation.
     */
    private VastVideoTracking _vastVideoTracking;
    /**
     * Once-only flags for each tracking event. They are saved and restored, so a recreated
     * controller does not fire the same ping twice.
     */
    private boolean _didVideoStart;
    private boolean _didVideoFirstQuartileFire;
    private boolean _didVideoSecondQuartileFire;
    private boolean _didVideoThirdQuartileFire;
    /**
     * Once true, pauseVideo and resumeVideo do nothing and touches no longer toggle the controls.
     */
    private boolean _didVideoFinishPlaying;
    private boolean _didImpression;
    /**
     * Whole second seen on the previous tick. It starts at -1, and updates are sent only when the
     * previous second was above 0, so the ticks right after a start never send one.
     */
    private int _positionChecker;

    // For video progress
    private Runnable _videoProgressCheckerRunnable;
    /**
     * True while the tick chain is scheduled. Start and stop check it, so a second start cannot
     * run two chains at once.
     */
    private boolean _shouldVideoProgressBeChecked;
    /**
     * Read from the is_tv extra. On TV a context message shows before playback, and the web view
     * stays hidden.
     */
    private boolean _isTv;

    // Probability to decide if a duration tracking request should be fired or not
    private float _probabilityOfDurationUpdate;
    /**
     * Created only on the offer setup path in onCreate, before the progress ticks that read it can
     * start.
     */
    private Random _random;
    private String _viewingId;
    private String _viewingToken;
    
    private final CacheManagerInterface _cacheManager;
    /**
     * Built lazily on the first duration update and then reused for the rest of the viewing.
     */
    private DurationTrackingRequest durationTrackingRequest;
    
    private OfferHolder _offerHolder;
    private IApiHelper _apiHelper;
    
    private AudioManager _audioManager;
    /**
     * One listener instance, so the focus request and the later abandon refer to the same
     * registration.
     */
    private AudioManager.OnAudioFocusChangeListener _audioFocusListener;


    /**
     * Must be built on the main thread. Null extras throw IllegalArgumentException. The
     * constructor only stores its inputs, and every view is built later in onCreate.
     */
    public DraraTixVastViewController(Activity activity, Bundle extras, Bundle savedInstanceState, CacheManagerInterface cacheManager) {
        super(activity);
        Utils.assertRunningOnMainThread();
        
        if (extras == null) {
            throw new IllegalArgumentException();
        }
        _extras = extras;
        _savedInstanceState = savedInstanceState;
        _cacheManager = cacheManager;
    }

    /**
     * Builds state in a fixed order: handler and audio focus listener first, then the web view
     * (which restoreState and loadUrl need), then the restored fields. Last, and only when there
     * is no payout and no connectivity dialog, it reads the offer, starts the player request and
     * the cache lookup, and builds the video view.
     */
    @Override
    void onCreate() {
        super.onCreate();
    	_uiHandler = new Handler(Looper.getMainLooper());
        _audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        createAudioFocusListener();
        
        // Keeps a helper injected through setOfferHolder before onCreate. Otherwise it falls back
        // to the shared instance, and the API helper below follows the same rule.
        if (_offerHolder == null) {
    	    _offerHolder = DraraTixOfferHolder.getInstance();
        }
        
        if (_apiHelper == null) {
        	_apiHelper = ApiHelper.getInstance();
        }
        
        // Must come before the restore block, which calls restoreState and loadUrl on this view.
        setupWebView();
        _isTv = _extras.getBoolean("is_tv");
        // Restore path. Every value that onSaveInstanceState wrote is read back, so the tracking
        // flags and the pause position survive rotation.
        if (_savedInstanceState != null) {
            setPayoutComplete(_savedInstanceState.getBoolean(PAYOUT_COMPLETE));
            _thankYouUrl = _savedInstanceState.getString(THANK_YOU_URL);
            _viewingId = _savedInstanceState.getString(VIEWING_ID);
            _didVideoFinishPlaying = _savedInstanceState.getBoolean(VIDEO_COMPLETE);
            _vastVideoTracking = _savedInstanceState.getParcelable(VAST_TRACKING);
            _seekerPositionOnPause = _savedInstanceState.getInt(POSITION_ON_PAUSE);
            _probabilityOfDurationUpdate = _savedInstanceState.getFloat(PROBABILITY_OF_DURATION_UPDATE);
            _didImpression = _savedInstanceState.getBoolean(VIDEO_IMPRESSION);
            _didVideoStart = _savedInstanceState.getBoolean(VIDEO_START);
            _didVideoFirstQuartileFire = _savedInstanceState.getBoolean(VIDEO_FIRST_QUARTILE);
            _didVideoSecondQuartileFire = _savedInstanceState.getBoolean(VIDEO_SECOND_QUARTILE);
            _didVideoThirdQuartileFire = _savedInstanceState.getBoolean(VIDEO_THIRD_QUARTILE);
            _recoveryUrl = _savedInstanceState.getString(RECOVERY_URL);
            _viewingToken = _savedInstanceState.getString(VIEWING_TOKEN);
            _showCloseButton = _savedInstanceState.getBoolean(SHOW_CLOSE_BUTTON);

            // If we were showing the internet connectivity dialog when this activity was destroyed,
            // we should make sure to show it again
            if (_savedInstanceState.getBoolean(WAS_SHOWING_INTERNET_CONNECTIVITY_ERROR_DIALOG)) {
                // Recreating the dialog also assigns _internetConnectionErrorDialog, which makes
                // the offer setup below skip.
                onInternetConnectivityError();
            }

            // Set up the webview with the recovery url or thank you url.
            _webView.restoreState(_savedInstanceState);
            // After payout, only the recovery page or the thank-you page is shown, and never on
            // TV. Reaching this point with neither URL throws IllegalStateException.
            if(isPayoutComplete() && !_isTv) {
                if (_recoveryUrl != null) {
                    _webView.loadUrl(_recoveryUrl);
                } else if (_thankYouUrl != null) {
                    _webView.loadUrl(_thankYouUrl);
                } else {
                    throw new IllegalStateException("thank_you_url cannot be null, when payout is complete.");
                }
            }
        } else {
            // -1 marks a fresh start. resumeVideo treats any value <= 0 as not yet played, which
            // is the case that shows the TV context message.
            _seekerPositionOnPause = -1;
        }
        
        // Skipped once payout is complete or while the connectivity dialog exists, so no video
        // view, player request or cache pause is set up then.
        if (!isPayoutComplete()  && _internetConnectionErrorDialog == null) {
            // The offer must arrive as a parcelled Offer under this key. A missing value or
            // another type raises AssertionError.
            Parcelable parcelableOffer = _extras.getParcelable("&%&hyprmx_offerkey()*");
            if (parcelableOffer == null || !(parcelableOffer instanceof Offer)) {
                String errorMsg = "The operation could not be completed. VAST Asset Removed before Offer presented.";
                throw new AssertionError(errorMsg);
            }
            
            final Offer offer = (Offer) parcelableOffer;
            // The offer's own setting replaces any restored close-button value.
            _showCloseButton = offer.isShowCloseButton();
            setOfferId(offer.getId());

            // A missing cache entry means the asset is gone. The error is reported and the
            // activity finishes with a cancelled result (payout is false on this path) before any
            // video view is built.
            final OfferCacheEntity offerCacheEntity = _cacheManager.getOfferCacheEntity(offer.getId());
            if (offerCacheEntity == null)  {
            	String errorMsg = "The operation could not be completed. VAST Asset Removed before Offer presented.";
            	DraraTixLog.e(errorMsg);
                _apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, errorMsg, DraraTixLog.getLoggedMessages());
                handleExit(true);
                return;
            }

            _vastVideoTracking = offerCacheEntity.getVastVideoTracking();

            // Skipped when restored state already holds a thank-you URL, so recreation does not
            // issue a second player request.
            if (_thankYouUrl == null) {
                requestToPlayerWithOffer(offer);
            }

            _random = new Random();
            _shouldVideoProgressBeChecked = false;
            // -1 keeps the first ticks from sending a duration update; see _positionChecker.
            _positionChecker = -1;

            // Pauses the cache's asset work while the video plays. The pause is released on
            // completion, on playback error and in onDestroy. The path is delivered to a listener
            // that asserts the main thread.
            _cacheManager.pauseAndRetrieveAssetFilePath(offerCacheEntity.getAssetKey(), new CacheManagerInterface.RetrieveAssetFileListener() {

                @Override
                public void onResult(String filePath) {
                    Utils.assertRunningOnMainThread();

                    // A null path means the cache entry claimed a finished download but the file
                    // is missing. The asset is marked incomplete so the cache can fetch it again,
                    // then the activity exits.
                    if (filePath == null) {
                        String errorMsg = "Video does not exist, even though assetCacheEntity  is stating it is completed.";
                        DraraTixLog.e(errorMsg);
                        _cacheManager.setAssetIncomplete(offerCacheEntity.getAssetKey());
                        _apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, errorMsg, DraraTixLog.getLoggedMessages());
                        handleExit(true);
                    } else {

                        // Setting the path starts preparation. onPrepared then takes audio focus
                        // and calls resumeVideo.
                        _videoFileUrl = filePath;
                        _videoView.setVideoPath(_videoFileUrl);
                    }
                }
            }, getActivity());

            // Builds the video view, overlay controls and cancel dialog, and fires the impression
            // pings.
            setupVideoView();
        }
    }

    /**
     * Text shown on TV before the video starts playing
     */
    private TextView _contextMessage;

    /**
     * Adds a new centered text view to the layout on each call. resumeVideo hides it after 1600
     * ms.
     */
    private void setupContextMessageLayout() {
        _contextMessage = new TextView(getActivity());
        _contextMessage.setText("Your video will start after these messages.");
        RelativeLayout.LayoutParams textViewlayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        getLayout().addView(_contextMessage, textViewlayoutParams);
    }

    /**
     * Resumes only the primary web view and shows again a connectivity dialog that onStop
     * dismissed. Video playback restarts through onPrepared or audio focus regain, not here.
     */
    @Override
    protected void onResume() {
        _webView.onResume();

        if (_internetConnectionErrorDialog != null) {
            if (!_internetConnectionErrorDialog.isShowing()) {
                _internetConnectionErrorDialog.show();
            }
        }
    }

    /**
     * pauseVideo records the position first, so the next resume seeks back to it.
     */
    @Override
    void onPause() {
        pauseVideo();
        _webView.onPause();
    }

    /**
     * Dismisses the dialog but keeps the field set, so onResume can show the same dialog again and
     * playback stays blocked.
     */
    @Override
    void onStop() {

        if (_internetConnectionErrorDialog != null) {
            if (_internetConnectionErrorDialog.isShowing()) {
                _internetConnectionErrorDialog.dismiss();
            }
        }
    }

    /**
     * Releases the cache pause, audio focus and the media player. A null video view means
     * setupVideoView never ran.
     */
    @Override
    void onDestroy() {
    	_cacheManager.resumeAssetExecutor();
        changeAudioFocus(false);
        if (_videoView != null) {
            _videoView.stopPlayback();
        }
    }

    /**
     * After payout, or when the offer has no close button, back steps through the popup or exits
     * without asking. Otherwise back shows the cancel confirmation, or hides it if it is already
     * showing.
     */
    @Override
    void onBackPressed() {
        if (isPayoutComplete() ||! _showCloseButton) {
            // they've received credit, or they can't ever cancel, get them out of there!
            _shouldDispatch = _secondaryWebView == null;
            popBackStack();
        } else {
            if (_offerCancelAlertDialog.isShowing()) {
                _offerCancelAlertDialog.dismiss();
            } else {
                _offerCancelAlertDialog.show();
            }
        }
    }

    @Override
    void onSaveInstanceState(Bundle outState) {
        // Writes every key that onCreate reads back, along with the web view's own state.
        outState.putBoolean(PAYOUT_COMPLETE, isPayoutComplete());
        outState.putString(THANK_YOU_URL, _thankYouUrl);
        outState.putString(RECOVERY_URL, _recoveryUrl);
        outState.putString(VIEWING_ID, _viewingId);
        outState.putBoolean(VIDEO_COMPLETE, _didVideoFinishPlaying);
        outState.putParcelable(VAST_TRACKING, _vastVideoTracking);
        outState.putInt(POSITION_ON_PAUSE, _seekerPositionOnPause);
        outState.putBoolean(VIDEO_IMPRESSION, _didImpression);
        outState.putBoolean(VIDEO_START, _didVideoStart);
        outState.putBoolean(VIDEO_FIRST_QUARTILE, _didVideoFirstQuartileFire);
        outState.putBoolean(VIDEO_SECOND_QUARTILE, _didVideoSecondQuartileFire);
        outState.putBoolean(VIDEO_THIRD_QUARTILE, _didVideoThirdQuartileFire);
        // Stores whether the dialog was created, not whether it is visible, so a dialog dismissed
        // in onStop is still recreated.
        outState.putBoolean(WAS_SHOWING_INTERNET_CONNECTIVITY_ERROR_DIALOG, _internetConnectionErrorDialog != null);
        outState.putFloat(PROBABILITY_OF_DURATION_UPDATE, _probabilityOfDurationUpdate);
        outState.putString(VIEWING_TOKEN, _viewingToken);
        outState.putBoolean(SHOW_CLOSE_BUTTON, _showCloseButton);
        // The web view's history goes into the same bundle, and onCreate reads it back with
        // restoreState.
        _webView.saveState(outState);
    }

    /**
     * The overlay controls and cancel dialog are built before the close button can be tapped, and
     * the progress runnable is built before playback can start ticks. The video view is added at
     * index 0 of the layout.
     */
    protected void setupVideoView() {
        Utils.assertRunningOnMainThread();

        _videoView = createVideoView();
        _videoView.requestFocus();

        setupVideoControl();
        setupOfferCancelDialog();

        _videoView.bringToFront();
        _draraTixVideoController.bringToFront();

        // Guarded by a saved flag, so the creative-view and impression pings fire once per viewing
        // even across rotation.
        if (!_didImpression) {
            _didImpression = true;
            makeTrackingRequest(_vastVideoTracking.getCreativeView());
            makeTrackingRequest(_vastVideoTracking.getImpressionTracker());
        }

        // Must exist before showVideoView calls startProgressChecker, which runs it directly.
        _videoProgressCheckerRunnable = createVideoProgressCheckerRunnable();

        getLayout().addView(_videoView, 0, getLayoutParams());
    }

    /**
     * Does nothing once the video has finished or before the view exists. Ticks stop first, so no
     * tracking fires while paused, and the position is saved for the next seek.
     */
    private void pauseVideo() {
        Utils.assertRunningOnMainThread();

        if (!_didVideoFinishPlaying && _videoView != null) {
            stopProgressChecker();
            _seekerPositionOnPause = _videoView.getCurrentPosition();
            _videoView.pause();
        }
    }

    /**
     * Refuses to play while a connectivity dialog exists. Outside TV, playback starts at once from
     * the saved position.
     */
    private void resumeVideo() {
        Utils.assertRunningOnMainThread();

        if (_internetConnectionErrorDialog != null) {
            return;
        }

        if (!_didVideoFinishPlaying) {
        
            // Example: a fresh start on TV has position -1, so the context message is added and
            // playback begins 1600 ms later.
            if (_seekerPositionOnPause <= 0 && _isTv) {
                setupContextMessageLayout();

                _uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _contextMessage.setVisibility(View.GONE);
                        _videoView.setVisibility(View.VISIBLE);
                        showVideoView();
                    }
                }, 1600);
            }
            if (!_isTv) {
                showVideoView();
            }
        }

    }

    /**
     * Starts the ticks before playback, seeks to the saved position and hides the control overlay.
     */
    private void showVideoView() {
        startProgressChecker();
        _videoView.seekTo(_seekerPositionOnPause);
        _videoView.start();
        _draraTixVideoController.setVisibility(View.GONE);
    }

    @Override
    boolean isVideoFinishedPlaying() {
        Utils.assertRunningOnMainThread();
        return _didVideoFinishPlaying;
    }

    /**
     * Returns the flag computed in onBackPressed.
     */
    @Override
    boolean isActivityTopOfBackStack() {
        Utils.assertRunningOnMainThread();

        return _shouldDispatch;
    }

    @Override
    boolean isPayoutComplete() {
        Utils.assertRunningOnMainThread();

        return _payoutComplete;
    }

    private void setPayoutComplete(boolean isPayoutComplete) {
        Utils.assertRunningOnMainThread();

        _payoutComplete = isPayoutComplete;
    }

    private void setRecoveryUrlForThankYouPage(String recoveryUrl) {
        Utils.assertRunningOnMainThread();

        _recoveryUrl = recoveryUrl;
    }

    /**
     * The calling activity should know whether or not rewards were delivered
     * sets the activity result appropriately with the correct data
     */
    private void setResult() {
        Utils.assertRunningOnMainThread();

        // Returns the launching intent with a completed or cancelled result code, chosen only by
        // the payout flag.
        if (isPayoutComplete()) {
            getActivity().setResult(DraraTixHelper.OFFER_COMPLETED, getActivity().getIntent());
        } else {
            getActivity().setResult(DraraTixHelper.OFFER_CANCELLED, getActivity().getIntent());
        }
    }

    /**
     * An open popup is stepped back or removed first. Only when there is no popup does this exit,
     * and then without calling finish.
     */
    private void popBackStack() {
        Utils.assertRunningOnMainThread();

        if (_secondaryWebView != null) {
            popSecondaryWebViewFromBackStack();
        } else {
            // false: sets the result and fires tracking, but does not call finish.
            handleExit(false);
        }

    }

    /**
     * Goes back in the popup's own history if it has any. Otherwise the popup is removed from the
     * layout and the field is cleared, so the next back press reaches the primary flow.
     */
    private void popSecondaryWebViewFromBackStack() {
        Utils.assertRunningOnMainThread();
        DraraTixLog.v("popSecondaryWebViewFromBackStack");

        if (_secondaryWebView.canGoBack()) {
            DraraTixLog.v(" - and going back");
            _secondaryWebView.goBack();
        } else {
            DraraTixLog.v(" - hiding and showing primary");

            getLayout().removeView(_secondaryWebView);
            _secondaryWebView = null;
        }
    }

    /**
     * The overlay sits centered at the bottom with a 32 dp margin and stays hidden until a tap
     * toggles it. The close listener is attached only when the offer allows closing, and it shows
     * the cancel dialog built in setupOfferCancelDialog.
     */
    private void setupVideoControl() {
        Utils.assertRunningOnMainThread();

        RelativeLayout.LayoutParams viewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        viewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewLayout.setMargins(0, 0, 0, DraraTixViewUtilities.convertDpToPixel(32, getActivity()));

        _draraTixVideoController = new DraraTixVideoController(getActivity(), _showCloseButton);
        if (_showCloseButton) {
            _draraTixVideoController.setCloseButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _offerCancelAlertDialog.show();
                }
            });
        }

        _draraTixVideoController.setVisibility(View.GONE);
        getLayout().addView(_draraTixVideoController, viewLayout);
    }

    /**
     * Called on each finger lift over the video until playback finishes.
     */
    private void toggleControl() {
        Utils.assertRunningOnMainThread();

        if (_draraTixVideoController.getVisibility() == View.GONE) {
            _draraTixVideoController.setVisibility(View.VISIBLE);
        } else {
            _draraTixVideoController.setVisibility(View.GONE);
        }
    }

    /**
     * The button labelled Quit exits and finishes the activity. The one labelled Cancel, a back
     * press or a touch outside only dismisses the dialog.
     */
    private void setupOfferCancelDialog() {
        Utils.assertRunningOnMainThread();

        AlertDialog.Builder canDialogBuilder = new AlertDialog.Builder(getActivity());
        _offerCancelAlertDialog = canDialogBuilder.setMessage("Your reward has not been delivered yet!\nAre you sure you want to exit?")
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handleExit(true);
                    }
                }).setPositiveButton("Cancel", null).setCancelable(true).create();
        _offerCancelAlertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Sets the result, fires close tracking if tracking data was loaded, and asks the offer holder
     * for a postViewRecheck with the offer and viewing ids when the helper singleton exists. It
     * finishes the activity only when callOnFinish is true.
     */
    protected void handleExit(boolean callOnFinish) {
        Utils.assertRunningOnMainThread();
        setResult();

        if (_vastVideoTracking != null) {
            makeTrackingRequest(_vastVideoTracking.getCloseLinear());
        }
        
        if (DraraTixHelper.getInstance() != null) {
            _offerHolder.requestOffers("postViewRecheck", getOfferId(), _viewingId);
        }

        if (callOnFinish){
            getActivity().finish();
        }
    }

    /**
     * Builds the player URL from the offer id, transaction id and reward token, and a null or
     * empty URL skips the request. The task runs on the single player thread, and its listener
     * asserts the main thread.
     */
    private void requestToPlayerWithOffer(Offer offer) {
        Utils.assertRunningOnMainThread();

        final String url = _apiHelper.getOfferPlayerVastUrl(offer.getId(), offer.getTransactionId(), offer.getRewardToken());
        if (url != null && url.length() > 0) {

            new PlayerRequestTask(new PlayerRequestTask.PlayerRequestTaskListener() {
                @Override
                public void onComplete(boolean success, String thankYouUrl, Trampoline trampoline) {
                    Utils.assertRunningOnMainThread();
                    
                    // On success it stores the thank-you URL, the viewing id, the duration-update
                    // probability and the token. Otherwise it shows the connectivity dialog and
                    // reports the URL.
                    if (success  && thankYouUrl != null) {
                        _thankYouUrl = thankYouUrl;
                        // Stored as a string for the saved-state bundle, then parsed back to an
                        // int when a duration update is sent.
                        _viewingId = Integer.toString(trampoline.getViewingId());
                        _probabilityOfDurationUpdate = trampoline.getProbabilityOfDurationUpdate();
                        _viewingToken = trampoline.getToken();
                    } else {
                    	onInternetConnectivityError();
                        _apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeUnspecified, "Error with call to catalog frame for vast with url: " + url, DraraTixLog.getLoggedMessages());
                    }
                }
            }).executeOnExecutor(EXECUTOR_FOR_PLAYER_REQUEST, url);
        }
    }

    /**
     * JavaScript, DOM storage and script-opened windows are enabled, and new windows go through
     * DraraTixChromeClient. The view is added to the layout hidden.
     */
    private void setupWebView() {
        Utils.assertRunningOnMainThread();

        _webView = new WebView(getActivity());
        _webView.setTag(WebView.class.getSimpleName());
        _webView.setId(DRARATIX_PRIMARY_WEBVIEW);

        // Enable javascript, dom storage and multiple windows
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setDomStorageEnabled(true);
        _webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
        _webView.getSettings().setSupportMultipleWindows(true);
        _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        _webView.setBackgroundColor(Color.BLACK);
        _webView.setWebChromeClient(new DraraTixChromeClient());
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Utils.assertRunningOnMainThread();
                // An earlier load error turns this page finish into the connectivity dialog, and
                // the web view is hidden instead of shown.
                if (_haveErrorLoadingThankYouUrl) {
                    _webView.setVisibility(View.GONE);
                    onInternetConnectivityError();
                } else {
                    onWebViewLoadFinished(view);
                }

            }

            /**
             * Report a general error loading thank you page
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marks the error, so the following onPageFinished shows the connectivity dialog.
                super.onReceivedError(view, errorCode, description, failingUrl);
                _haveErrorLoadingThankYouUrl = true;
            }

            /**
             * Report any ssl errors.
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base handler cancels the load. The flag then makes onPageFinished show the
                // connectivity dialog.
                super.onReceivedSslError(view, handler, error);
                _haveErrorLoadingThankYouUrl = true;
            }
        });
        OfferJSInterface offerJSInterface = createJSInterface();
        // Page script reaches the listener built in createJSInterface through this object name.
        _webView.addJavascriptInterface(offerJSInterface, "AndroidOfferViewerJavascriptInterface");

        // We hide the webview by default and don't show it until the thank you url actually loads
        getLayout().addView(_webView, getLayoutParams());
        _webView.setVisibility(View.GONE);
    }

    /**
     * Called when the user cannot be checked for rewards due to a connection that cannot be found
     */
    protected void onInternetConnectivityError() {
        Utils.assertRunningOnMainThread();

        // Skipped while the activity is finishing. Otherwise it stops playback and shows a
        // non-cancelable dialog whose only button exits. Assigning the field also blocks
        // resumeVideo and marks the dialog for recreation.
        if (!getActivity().isFinishing()) {
            if (_videoView != null && _videoView.isPlaying()) {
                _videoView.stopPlayback();
            }

            String errorMsg = Utils.getActivityNetworkErrorMsg(getActivity());
            _internetConnectionErrorDialog = new AlertDialog.Builder(getActivity()).setMessage(errorMsg)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            handleExit(true);
                        }
                    }).setCancelable(false).create();

            _internetConnectionErrorDialog.setCanceledOnTouchOutside(false);
            _internetConnectionErrorDialog.show();
        }
    }

    /**
     * Called when the webview has finished loading
     *
     * @param view - the webview that has finished loading
     */
    protected void onWebViewLoadFinished(WebView view) {
        Utils.assertRunningOnMainThread();

        // The page is shown only when the thank-you URL is known: the cancel dialog and the video
        // are hidden, and on TV the web view stays hidden. Without the URL, it only records that
        // the view could load while the player response is pending.
        if (_thankYouUrl != null) {
            DraraTixLog.d("Displaying webview");
            if (_offerCancelAlertDialog != null && _offerCancelAlertDialog.isShowing()) {
                _offerCancelAlertDialog.dismiss();
            }
            if (_videoView != null) {
                _videoView.setVisibility(View.GONE);
            }

            if (!_isTv) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            DraraTixLog.d("Waiting for response to get trampoline");
            _canLoadWebView = true;
        }
    }
    
    /**
     * State accessors for code in this package. Each asserts the main thread like the rest of the
     * class.
     */
    public Bundle getSavedInstanceState() {
        Utils.assertRunningOnMainThread();
    	return _savedInstanceState;
    }
    
    protected String videoFileUrl() {
        Utils.assertRunningOnMainThread();
    	return _videoFileUrl;
    }
    
    protected WebView webView() {
        Utils.assertRunningOnMainThread();
    	return _webView;
    }
    
    protected String getThankYouUrl() {
        Utils.assertRunningOnMainThread();
    	return _thankYouUrl;
    }
    
    protected void setVastVideoTracking(VastVideoTracking videoTracking) {
        Utils.assertRunningOnMainThread();
    	_vastVideoTracking= videoTracking;
    }
    
    protected int getSeekerPositionOnPause() {
        Utils.assertRunningOnMainThread();
    	return _seekerPositionOnPause;
    }
    
    protected boolean didVideoStart() {
        Utils.assertRunningOnMainThread();
    	return _didVideoStart;
    }
    
    protected boolean didVideoFirstQuartileFire() {
        Utils.assertRunningOnMainThread();
    	return _didVideoFirstQuartileFire;
    }
    
    protected boolean didVideoSecondQuartileFire() {
        Utils.assertRunningOnMainThread();
    	return _didVideoSecondQuartileFire;
    }
    
    protected boolean didVideoThirdQuartileFire() {
        Utils.assertRunningOnMainThread();
    	return _didVideoThirdQuartileFire;
    }
    
    protected boolean didVideoFinishPlaying() {
        Utils.assertRunningOnMainThread();
    	return _didVideoFinishPlaying;
    }
    
    protected boolean didImpression() {
        Utils.assertRunningOnMainThread();
    	return _didImpression;
    }

    protected VideoView getVideoView() {
        Utils.assertRunningOnMainThread();
        return _videoView;
    }

    protected AlertDialog getOfferCancelAlertDialog() {
        Utils.assertRunningOnMainThread();
        return _offerCancelAlertDialog;
    }

    /**
     * Setting true makes pauseVideo and resumeVideo do nothing and stops the touch toggle.
     */
    protected void setDidVideoFinishPlaying(boolean didVideoFinishPlaying) {
        Utils.assertRunningOnMainThread();
        _didVideoFinishPlaying = didVideoFinishPlaying;
    }
    
    /**
     * Sets the offerHolder
     * @param offerHolder
     */
    protected void setOfferHolder(OfferHolder offerHolder) {
        Utils.assertRunningOnMainThread();
        _offerHolder = offerHolder;
    }
    
    /**
     * Sets the ApiHelper
     * @param apiHelper
     */
    protected void setApiHelper(IApiHelper apiHelper) {
        Utils.assertRunningOnMainThread();
        _apiHelper = apiHelper;
    }
    
    /**
     * Sets the offerId
     * @param offerId
     */
    protected void setOfferId(String offerId) {
        Utils.assertRunningOnMainThread();
        _offerId = offerId;
    }
    
    /**
     * Returns the offer Id
     */
    protected String getOfferId() {
        Utils.assertRunningOnMainThread();
        return _offerId;
    }
    
    /**
     * Sets the viewingID
     * @param viewingId
     */
    protected void setViewingId(String viewingId) {
        Utils.assertRunningOnMainThread();
        _viewingId = viewingId;
    }

    /**
     * A web chrome client to set up multiple windows for this activity's web view
     */
    private class DraraTixChromeClient extends WebChromeClient {

        /**
         * Each window request builds a new secondary web view and stores it in _secondaryWebView.
         * The view stays hidden until it loads an ordinary URL, and it is handed back to the
         * opener through the transport message.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            _secondaryWebView = new WebView(view.getContext());

            // Enable a few things so we can listen for web events and configure multiple windows
            _secondaryWebView.getSettings().setJavaScriptEnabled(true);
            _secondaryWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            _secondaryWebView.getSettings().setDomStorageEnabled(true);
            _secondaryWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A null URL is left to the web view's default handling.
                    if (url == null) {
                        return false;
                    }

                    Uri uri = Uri.parse(url);
                    // Phone, voicemail, SMS, mail, map and street-view schemes, and the host named
                    // below, go to an external activity. For example, a mailto: link opens a mail
                    // app, then the popup steps back or closes.
                    if (url.startsWith("tel:") || url.startsWith("voicemail:") || url.startsWith("sms:")
                            || url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("google.streetview:")
                            || "www.youtube.com".equalsIgnoreCase(uri.getHost())) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Needed because the target activity is started outside this task's back
                        // stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            DraraTixViewUtilities.showProblemToast(getActivity(), "Could not find Activity to display.");
                            DraraTixLog.e("Could not handle intent with URI: " + url, e);
                        }

                        // If we were on a secondary webview, go back.
                        popSecondaryWebViewFromBackStack();

                        return true;
                    }

                    // Any other URL loads inside the popup, which becomes visible at this point.
                    _secondaryWebView.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            // Hide secondary webview by default
            _secondaryWebView.setVisibility(View.GONE);
            getLayout().addView(_secondaryWebView, getLayoutParams());
            transport.setWebView(_secondaryWebView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks the console message as handled after it is logged.
            DraraTixLog.d("console: " + consoleMessage.message() + " -- from line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            return true;
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            DraraTixLog.d("console: " + message + " -- from line "
                    + lineNumber + " of "
                    + sourceID);
        }
    }

    /**
     * Bridge callbacks arrive on a background thread (asserted) and switch to the UI thread before
     * touching state. payoutComplete sets the flag before handleExit, so the activity result is
     * completed.
     */
    private OfferJSInterface createJSInterface() {
        Utils.assertRunningOnMainThread();

        OfferJSInterface offerJSInterface = new OfferJSInterface();
        offerJSInterface.setOnJSEventListener(new OnJSEventListener() {

            @Override
            public void payoutComplete() {
                Utils.assertRunningOnBackgroundThread();
                DraraTixLog.d("Payout completed notification.");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPayoutComplete(true);
                        handleExit(true);
                    }
                });
            }

            @Override
            public void setRecoveryUrl(final String url) {
                Utils.assertRunningOnBackgroundThread();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setRecoveryUrlForThankYouPage(url);
                        }
                    });
            }

            @Override
            public void closeOfferViewer() {
                Utils.assertRunningOnBackgroundThread();
                DraraTixLog.d("closeOfferViewer()");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleExit(true);
                    }
                });
            }

			@Override
			public void pageReady() {
			}

			@Override
			public void throwBoomerang(String webTrafficObjectString) {
			}

            // Always reports false to page script.
            @Override
            public boolean nativePlayerReady() {
                return false;
            }
        });

        return offerJSInterface;
    }

    /**
     * Uses the application context. The listeners work as follows: prepared takes audio focus and
     * resumes; completion releases the cache pause and focus, fires the completes pings and loads
     * the thank-you page; touch toggles the controls; error reports and exits.
     */
    private VideoView createVideoView() {
        Utils.assertRunningOnMainThread();

        VideoView videoView = new VideoView(getActivity().getApplicationContext());

        videoView.setTag(VideoView.class.getSimpleName());

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Utils.assertRunningOnMainThread();

                changeAudioFocus(true);
                resumeVideo();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Utils.assertRunningOnMainThread();
                _cacheManager.resumeAssetExecutor();
                _didVideoFinishPlaying = true;
                _draraTixVideoController.setVisibility(View.GONE);
                changeAudioFocus(false);
                stopProgressChecker();
                // The completes pings fire before the thank-you page load starts.
                makeTrackingRequest(_vastVideoTracking.getCompletes());
                tryLoadingThankYourUrl();
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !_didVideoFinishPlaying) {
                    toggleControl();
                }
                // Consumes every touch, so only finger lifts toggle the controls.
                return true;
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, final int what, final int extra) {
                // Reporting and exit are posted to the UI thread, where the rest of the state is
                // touched.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    	_cacheManager.resumeAssetExecutor();
                        DraraTixLog.d("There was an error trying to play the video.");
                        _apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, "There was an error trying to play the video for offer id: " + getOfferId(), DraraTixLog.getLoggedMessages());
                        stopProgressChecker();
                        handleExit(true);
                    }
                });
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        return videoView;
    }
    
    /**
     * Requests long-term gain on the music stream, or abandons focus with the same listener
     * instance.
     */
    private void changeAudioFocus(boolean acquire) {
        Utils.assertRunningOnMainThread();

        if (acquire) {
            // Request audio focus for playback
            _audioManager.requestAudioFocus(_audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } else {
            // Abandon audio focus when playback complete
            _audioManager.abandonAudioFocus(_audioFocusListener);
        }
    }

    /**
     * On any kind of focus gain, playback resumes after 500 ms if it is stopped. On any kind of
     * loss, a playing video is paused and its position saved.
     */
    private void createAudioFocusListener() {
        Utils.assertRunningOnMainThread();

        _audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                Utils.assertRunningOnMainThread();

                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        if (!_videoView.isPlaying()) {
                            // Resume the video after a short delay
                            _uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resumeVideo();
                                }
                            }, 500);
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if (_videoView.isPlaying()) {
                            pauseVideo();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Called when the video completes. If the player request has not produced a URL by then, a
     * toast is shown and the activity exits.
     */
    private void tryLoadingThankYourUrl() {
        Utils.assertRunningOnMainThread();

        if (_thankYouUrl != null) {
            _webView.loadUrl(_thankYouUrl);
        } else {
            DraraTixViewUtilities.showProblemToast(getActivity(), "There was a problem with the network call.");
            DraraTixLog.d("Error with call to catalog frame for vast");
            handleExit(true);
        }
    }

    /**
     * Each tick reads the duration and position in ms. It fires the start ping once at one second
     * and each quartile once as progress passes 25, 50 and 75 percent, and may send a duration
     * update when the whole second changes. It then updates the remaining-time widget and
     * schedules itself again after 1000 ms while checking is on.
     */
    private Runnable createVideoProgressCheckerRunnable() {
        Utils.assertRunningOnMainThread();

        return new Runnable() {
            @Override
            public void run() {
                Utils.assertRunningOnMainThread();

                float videoLength = _videoView.getDuration();
                float currentPosition = _videoView.getCurrentPosition();
                // Whole seconds, truncated: 7450 ms gives 7.
                int currentPositionInt = (int) (currentPosition / 1000);
                // A duration of 0 or less means the length is not known yet, so no tracking fires,
                // but the widget still updates.
                if (videoLength > 0) {
                    float progressPercentage = currentPosition / videoLength;
                    // Firing video start
                    if (!_didVideoStart && currentPosition >= 1000) {
                        _didVideoStart = true;
                        makeTrackingRequest(_vastVideoTracking.getStarts());
                    }

                    // Firing events when you hit (0.25,0.5,0.75)% of video player
                    if (!_didVideoFirstQuartileFire && progressPercentage > FIRST_QUARTER_MARKER) {
                        _didVideoFirstQuartileFire = true;
                        makeTrackingRequest(_vastVideoTracking.getFirstQuartiles());
                    }

                    if (!_didVideoSecondQuartileFire && progressPercentage > MID_POINT_MARKER) {
                        _didVideoSecondQuartileFire = true;
                        makeTrackingRequest(_vastVideoTracking.getMidPoints());
                    }

                    if (!_didVideoThirdQuartileFire && progressPercentage > THIRD_QUARTER_MARKER) {
                        _didVideoThirdQuartileFire = true;
                        makeTrackingRequest(_vastVideoTracking.getThirdQuartiles());
                    }

                    // Example: previous second 4, now 5, token and id known: a random draw decides
                    // whether second 5 is sent. A previous second of 0 or -1 never sends.
                    if (currentPositionInt != _positionChecker && _positionChecker > 0 && _viewingToken != null
                            && _viewingId != null && shouldSendDurationTracker()) {
                        makeDurationTrackingRequest(currentPositionInt, _viewingToken, Integer.parseInt(_viewingId));
                    }

                    _positionChecker = currentPositionInt;
                }

                // Remaining playback time in ms.
                _draraTixVideoController.updateDurationWidget(_videoView.getDuration() - _videoView.getCurrentPosition());
                // stopProgressChecker clears the flag and removes the pending tick, which ends the
                // chain.
                if (_shouldVideoProgressBeChecked) {
                    _uiHandler.postDelayed(_videoProgressCheckerRunnable, VIDEO_PROGRESS_TIMER_CHECKER_DELAY);
                }
            }
        };
    }

    /**
     * Sends one asynchronous GET per URL. A null list is ignored, failures are only logged, and
     * responses are not read.
     */
    private void makeTrackingRequest(List<String> urls) {
        Utils.assertRunningOnMainThread();
        
        if (urls == null) {
            return;
        }

        for (final String url : urls) {
            HttpRequest request = HttpRequest.createGet(url);
            request.enqueue(new Callback() {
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

    private void makeDurationTrackingRequest(int position, String token, int viewingId) {
        Utils.assertRunningOnMainThread();

        // Built once with the token and viewing id known at the first update. Later calls reuse it
        // and only enqueue the new second.
        if (durationTrackingRequest == null) {
            durationTrackingRequest = new DurationTrackingRequest(token, viewingId);
        }

        durationTrackingRequest.enqueue(Integer.toString(position));
    }

    /**
     * Runs the first tick right away on the calling thread, and the handler schedules the later
     * ones.
     */
    private void startProgressChecker() {
        Utils.assertRunningOnMainThread();

        if (!_shouldVideoProgressBeChecked) {
            _shouldVideoProgressBeChecked = true;
            _videoProgressCheckerRunnable.run();
        }
    }

    /**
     * Removing the pending callback stops a tick queued before the flag was cleared.
     */
    private void stopProgressChecker() {
        Utils.assertRunningOnMainThread();

        if (_shouldVideoProgressBeChecked) {
            _shouldVideoProgressBeChecked = false;
            _uiHandler.removeCallbacks(_videoProgressCheckerRunnable);
        }
    }

    /**
     * Order of precedence: a non-negative global probability from Utils wins, then the player's
     * value unless it is -1, else 20 percent. Example: player value 0.1 and no global value means
     * about one changed second in ten is sent.
     */
    private boolean shouldSendDurationTracker() {
        Utils.assertRunningOnMainThread();

        if (Utils.getTrackingProbability() >= 0) {
            return _random.nextFloat() < Utils.getTrackingProbability();
        } else if (_probabilityOfDurationUpdate != -1) {
            return _random.nextFloat() < _probabilityOfDurationUpdate;
        } else {
            return _random.nextFloat() <= 0.2f;
        }
    }
}
