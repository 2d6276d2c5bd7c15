/*
 * Runs a multi-page web traffic offer on top of the base web view controller: the web view is
 * wrapped in a stack with a close button, page counter, countdown label, Next button and a thin
 * progress bar, and pages from a WebTrafficObject are loaded one at a time. The page list arrives
 * through loadWebTrafficOffer, which handleTrampoline calls after the native player request made
 * when the proscenium is skipped. Each loadPage schedules a maximum-wait fallback, and a page
 * finish or that fallback starts a one-second countdown of the minimum visit time that enables
 * Next; page JavaScript runs once per page index. After the last page, Next either reports
 * completion and finishes the offer or loads the completion page in the web view.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratix.android.R;
import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixOfferHolder;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.Trampoline;
import com.draratix.android.sdk.api.data.WebTrafficObject;
import com.draratix.android.sdk.graphics.BitmapDrawables;
import com.draratix.android.sdk.utility.BaseThreadPoolExecutor;
import com.draratix.android.sdk.utility.DurationTrackingRequest;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.PlayerRequestTask;
import com.draratix.android.sdk.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Keeps one current page, one countdown and one page-load fallback at a time; the Next button, the
 * fallback and the page-finished handler all lead to startCountdown, which ignores calls while a
 * tick is already scheduled.
 */
public class DraraTixWebTrafficViewController extends DraraTixBaseWebViewController implements DraraTixBaseWebViewController.WebViewListener, DraraTixBaseWebViewController.PageFinishedListener {

    /**
     * Runs the player request off of the main thread.
     */
    private static final ExecutorService playerRequestExecutor = BaseThreadPoolExecutor.
            newFixedThreadPool("player_request_thread", 1);

    /**
     * Copied from the offer; when true the trampoline is fetched natively in loadOfferUrl, page
     * finishes are handled before trafficOfferLoaded is set, and the progress layout is hidden
     * once pages show.
     */
    final boolean skipProscenium;

    // Web Traffic
    private TextView pageCounter;
    /**
     * Shows the remaining minimum visit time, rewritten by updateTimerText on each page load and
     * each countdown tick.
     */
    private TextView timerText;
    /**
     * Disabled until the current page's minimum visit time has run out; its label goes from
     * LOADING... to NEXT, or FINISH on the last page.
     */
    Button nextButton;
    private ImageView closeButton;
    /**
     * Fed by WebView progress while a traffic page loads, set to 100 on finish and hidden 100 ms
     * later.
     */
    private ProgressBar pageProgressBar;
    /**
     * Page indexes whose page-load JavaScript has already run; created only in setUpOffer for a
     * fresh, unfinished offer and consulted by executePageLoadJS so repeated finish or timeout
     * events run a page's script once.
     */
    private List<Integer> executedPages;
    /**
     * Built in handleTrampoline from the catalog frame base URL.
     */
    String recoveryUrl2; // URL used to load the thank you page on recovery

    /**
     * True while the current page's minimum visit time is counting down, including while onPause
     * has suspended the count; onResume restarts the countdown only when it is set.
     */
    boolean awaitingVisitTime;
    /**
     * Kept across loadPage only while awaitingVisitTime is still true.
     */
    int remainingVisitTime;       // Remaining minimum visit time in seconds
    /**
     * Non-null only while a one-second tick is scheduled; startCountdown uses null as its guard
     * against scheduling twice.
     */
    private Runnable countdownRunnable;
    /**
     * The pending maximum-wait fallback for the current page, replaced on every loadPage.
     */
    private Runnable pageLoadTimeoutRunnable;
    /**
     * Zero-based index into webTrafficObject.urls; the counter label shows it plus one.
     */
    private int currentPageIndex;
    private boolean pageFinishedHandled; // make sure page finished is handled only once per page
    /**
     * Zero or negative; measured from WebView history before each page load and passed to
     * canGoBackOrForward on back presses.
     */
    private int historyOffset;      // How far back the history to the first webTraffic history item
    /**
     * Null until loadWebTrafficOffer stores it; executePageLoadJS checks for null before using it.
     */
    WebTrafficObject webTrafficObject;
    /**
     * Set by onPause only when a countdown was scheduled and cleared by onResume; startCountdown
     * schedules nothing while it is true.
     */
    boolean paused;
    /**
     * Set when the completion page is loaded; afterwards back presses go to the base class and
     * page finishes put the web view back into webViewContainer.
     */
    private boolean thankYouShown;
    /**
     * True from loadPage until the next handled page finish, gating progress bar updates.
     */
    private boolean pageLoading;
    /**
     * Set once a WebTrafficObject is loaded; before that, page finishes are ignored unless the
     * proscenium is skipped.
     */
    private boolean trafficOfferLoaded;
    /**
     * Vertical stack built in createViews: control bar at index 0, progress bar at 1, and the web
     * view inserted at 2 by loadWebTrafficOffer.
     */
    LinearLayout containerLayout;

    /**
     * Native player request started in loadOfferUrl for skipped-proscenium offers; cancelled in
     * destroy.
     */
    private PlayerRequestTask playerRequestTask;

    DraraTixWebTrafficViewController(final Activity activity, final Bundle savedState, final Offer offer,
                                   final DraraTixBaseViewController.DraraTixBaseViewControllerListener draraTixBaseViewControllerListener,
                                   final ApiHelper apiHelper, final DraraTixWebView webView,
                                   final OfferViewerHandler offerViewerHandler,
                                   final OfferJSInterface offerJSInterface,
                                   final DraraTixWebViewClient webViewClient) {
        super(activity, savedState, offer, draraTixBaseViewControllerListener, apiHelper, webView,
                offerViewerHandler, offerJSInterface, webViewClient);

        this.skipProscenium = offer.skipProscenium;
        // Routes the base controller's web view and page-finished listener fields to this
        // instance.
        this.webViewListener = this;
        this.pageFinishedListener = this;
    }

    /**
     * Wires the Next and close buttons and creates executedPages only for a fresh offer with no
     * saved state that is not already finished; a restored or finished controller skips all of
     * this.
     */
    @Override
    final void setUpOffer() {
        super.setUpOffer();

        if (savedState == null && !finished) {

            this.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // If we are on the last page in web traffic, show thank you page
                    if (currentPageIndex == webTrafficObject.urls.size() - 1) {
                        // Disabling the button stops repeated taps on the last page from
                        // requesting the thank-you page again.
                        nextButton.setEnabled(false);
                        loadThankYouPage();
                    } else {
                        currentPageIndex += 1;
                        // Clearing this before loadPage makes the next page start from the full
                        // minimum visit time instead of carrying over the previous page's
                        // remainder.
                        awaitingVisitTime = false;
                        loadPage(currentPageIndex);
                    }
                }
            });

            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    cancelOffer();
                }
            });

            if (closeButtonVisible) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }

            // Must exist before executePageLoadJS runs, since that method reads it on every page
            // finish and timeout.
            executedPages = new ArrayList<Integer>();

        }
    }

    @Override
    protected final void onResume() {
        super.onResume();

        // Cleared before the check below because startCountdown refuses to schedule while paused
        // is true.
        paused = false;

        // Resumes from the saved remainingVisitTime rather than the full minimum; 7 seconds left
        // at pause resumes at 7.
        if (awaitingVisitTime) {
            startCountdown();
        }
    }

    @Override
    protected final void onPause() {
        Utils.assertRunningOnMainThread();
        if (countdownRunnable != null) {
            // Removes every pending callback and message on the handler, not only the countdown
            // tick, so a pending page-load fallback or progress-bar hide is dropped too;
            // awaitingVisitTime stays set so onResume can restart the count.
            offerViewerHandler.removeCallbacksAndMessages(null);
            countdownRunnable = null;
            // paused is set only in this branch, so pausing with no countdown scheduled leaves it
            // false.
            paused = true;
        }

        super.onPause();
    }

    /**
     * Uses historyOffset as a reach test: the web view steps back only while it can still move
     * historyOffset entries from the current one, and never after the thank-you page or once
     * finished.
     */
    @Override
    public void onBackPressed() {
        // Go back in web content history if possible and thank you page was not requested
        if (webView.canGoBackOrForward(historyOffset) && !thankYouShown && !finished) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    final void destroy() {
        // Cancels a player request started by loadOfferUrl, passing true to allow interrupting it.
        if (playerRequestTask != null) {
            playerRequestTask.cancel(true);
        }

        super.destroy();
    }

    /**
     * Also called by handleTrampoline; ends the page-ready timeout, sends the initial duration
     * tracking request, moves the web view into containerLayout and loads the current page.
     */
    @Override
    public void loadWebTrafficOffer(final WebTrafficObject webTrafficObject) {
        Utils.assertRunningOnMainThread();

        // Must be set before pages finish so handleOnPageFinished acts on offers that show the
        // proscenium.
        trafficOfferLoaded = true;

        // Stops the page-ready timer that loadOfferUrl started before the player request.
        offerViewerHandler.finishPageReadyTimeout();

        final String token = webTrafficObject.token;
        final String viewingId = webTrafficObject.viewingId;
        Utils.assertRunningOnMainThread();
        new DurationTrackingRequest(token, viewingId).enqueue("0");

        // Stored before loadPage, which reads urls, timings and viewingId from it.
        this.webTrafficObject = webTrafficObject;

        if (skipProscenium && progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }

        // The web view is detached first because an Android view can have only one parent; it then
        // sits under the control bar and progress bar at index 2, and the whole stack is added to
        // webViewContainer at containerIndex.
        webViewContainer.removeView(webView);
        containerLayout.addView(webView, 2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Utils.assertRunningOnMainThread();
        webViewContainer.addView(containerLayout, containerIndex);

        // currentPageIndex starts at zero, so a first load shows the first URL.
        loadPage(currentPageIndex);
    }

    /**
     * Acts only on real pages, not about:blank, and only once a traffic offer is loaded, or at any
     * time when the proscenium is skipped.
     */
    @Override
    public void handleOnPageFinished(final String url, final boolean exposed) {
        Utils.assertRunningOnMainThread();

        if (!url.equals("about:blank") && (trafficOfferLoaded || skipProscenium)) {

            if (skipProscenium && progressLayout.getVisibility() == View.VISIBLE) {
                progressLayout.setVisibility(View.GONE);
            }

            if (webView.getVisibility() == View.GONE) {
                webView.setVisibility(View.VISIBLE);
            }

            Utils.assertRunningOnMainThread();
            // pageFinishedHandled is reset in loadPage, so later finishes for the same page do not
            // restart the countdown.
            if (!pageFinishedHandled) {
                pageFinishedHandled = true;
                startCountdown();
            }

            // Called on every qualifying finish; executePageLoadJS skips pages whose index is
            // already in executedPages.
            executePageLoadJS();

            // Only the first finish after loadPage fills and hides the progress bar; later
            // finishes leave it alone.
            if (pageLoading) {
                pageLoading = false;
                // fill the progress bar
                pageProgressBar.setProgress(100);

                // make progress bar invisible after 100 millis
                offerViewerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageProgressBar.setVisibility(View.INVISIBLE);
                    }
                }, 100L);

            }
            // loadThankYouPage removed the web view from containerLayout, so it is reattached here
            // at containerIndex unless it already sits in webViewContainer.
            if (thankYouShown) {
                // if the webview was moved to another parent after page load,
                // add it back as a child of the web view container
                DraraTixLog.d("Adding WebView to Offer Container. \nWebView parents: " + webView.getParent());

                if (webView.getParent() != webViewContainer) {
                    Utils.assertRunningOnMainThread();
                    webViewContainer.addView(webView, containerIndex);
                }
            }
        }
    }

    @Override
    public void handleOnProgressChanged(final WebView view, final int progress) {
        // Ignores 0, 100 and any update outside a traffic page load; 35 moves the bar, while 100
        // is set in handleOnPageFinished instead.
        if (pageLoading && progress > 0 && progress < 100) {
            pageProgressBar.setProgress(progress);
        }
    }

    /**
     * With skipThankYouScreen, completion is reported through apiHelper and the offer finishes on
     * either outcome, with finished set only on success; otherwise the completion page is shown in
     * the web view.
     */
    public void loadThankYouPage() {
        Utils.assertRunningOnMainThread();

        if (offer.skipThankYouScreen) {
            final String publisherUserId = DraraTixHelper.getInstance().getDistributorId();
            final String viewingId = webTrafficObject.viewingId;
            final String token = webTrafficObject.token;
            final String rewardToken = webTrafficObject.rewardToken;
            final String userId = DraraTixHelper.getInstance().getUserId();
            apiHelper.sendOfferCompletionRequest(userId, rewardToken, token, viewingId, publisherUserId, new ApiHelper.OnComplete() {
                @Override
                public void onFailure(final int resultCode, final Exception error, final OnOffersAvailableBaseImpl onOffersAvailableListener, final DraraTixOfferHolder.OnCanShowAdListener canShowAdListener) {
                    // The completion callbacks switch to the UI thread with runOnUiThread before
                    // touching controller state.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DraraTixLog.e("Error handling offer completion with RESULT CODE: "
                                    + resultCode + " and ERROR MSG: " + error.getMessage());
                            finishOffer();
                        }
                    });
                }

                @Override
                public void onSuccess(final Object result, final Response response, final OnOffersAvailableBaseImpl onOffersAvailableListener, final DraraTixOfferHolder.OnCanShowAdListener canShowAdListener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set only on the success path; the failure path calls finishOffer
                            // without it.
                            finished = true;
                            finishOffer();
                        }
                    });
                }
            });
        } else {
            // The traffic layout is torn down: the web view leaves containerLayout and the stack
            // leaves webViewContainer, and stopLoading halts the current traffic page.
            webViewContainer.setBackgroundColor(Color.WHITE);
            containerLayout.removeView(webView);
            webViewContainer.removeView(containerLayout);
            webView.stopLoading();
            // Set before loadUrl so the completion page's finish takes the reattach branch and
            // back presses stop walking history.
            thankYouShown = true;

            webView.loadUrl(webTrafficObject.completionUrl);
        }
    }

    /**
     * With the proscenium skipped, builds the player request body, starts the page-ready timer and
     * runs a PlayerRequestTask whose result goes to handleTrampoline; otherwise the base class
     * loads the offer URL.
     */
    @Override
    protected final void loadOfferUrl() {
        // Request the player natively when the proscenium is skipped
        if (skipProscenium) {
            final Offer offer = this.offer;
            Utils.assertRunningOnMainThread();
            DraraTixLog.d("Request to Player natively.");

            final JSONObject playerRequestBody = apiHelper.getPlayerRequestBody(offer.id, offer.getTransactionId(), offer.getRewardToken());
            if (playerRequestBody != null) {
                // Ended by finishPageReadyTimeout in loadWebTrafficOffer once the trampoline
                // yields pages.
                offerViewerHandler.startPageReadyTimer(offerInitiationTimeoutMs);

                // The single-thread player executor runs these requests one at a time, off the
                // main thread.
                playerRequestTask = (PlayerRequestTask) new PlayerRequestTask(new PlayerRequestTask.PlayerRequestTaskListener() {
                    @Override
                    public void onComplete(final boolean success, final String baseUrl, final Trampoline trampoline) {
                        Utils.assertRunningOnMainThread();
                        handleTrampoline(success, baseUrl, trampoline, offer.id);
                    }
                }, offer.catalogFrameUrl).executeOnExecutor(playerRequestExecutor, playerRequestBody);

            } else {
                // A null body ends the offer without any network request.
                DraraTixLog.e("Catalog Frame request body null.");
                finishOffer();
            }

        } else {
            super.loadOfferUrl();
        }
    }

    /**
     * Builds a 45 dp black bar with the close button at left, page counter and timer centred and
     * an 85 dp Next button at right, then a 2 dp progress bar beneath it.
     */
    @Override
    final void createViews() {
        super.createViews();

        Utils.assertRunningOnMainThread();
        // Container layout
        containerLayout = new LinearLayout(activity);
        containerLayout.setId(R.id.container_layout);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setBackgroundColor(Color.BLACK);

        //Main
        final RelativeLayout mainLayout = new RelativeLayout(activity);
        mainLayout.setId(R.id.mainLayout);
        mainLayout.setBackgroundColor(Color.BLACK);

        //Close Button
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeButtonParams.setMargins(DraraTixViewUtilities.convertDpToPixel(10, activity), 0, 0, 0);

        Utils.assertRunningOnMainThread();
        closeButton = new ImageView(activity);
        closeButton.setId(R.id.close_button);
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setPadding(DraraTixViewUtilities.convertDpToPixel(4, activity), DraraTixViewUtilities.convertDpToPixel(4, activity), DraraTixViewUtilities.convertDpToPixel(4, activity), DraraTixViewUtilities.convertDpToPixel(4, activity));
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setAdjustViewBounds(true);
        closeButton.setTag("closeButton");

        mainLayout.addView(closeButton, closeButtonParams);

        //Page Timer with Text
        final LinearLayout pageTimerLayout = new LinearLayout(activity);

        final LinearLayout.LayoutParams pageCountParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        pageCountParams.gravity = Gravity.CENTER;

        pageCounter = new TextView(activity);
        pageCounter.setId(R.id.page_counter);
        // Placeholder; loadPage writes "current of total", e.g. "3 of 5" for index 2 of five URLs.
        pageCounter.setText("1 of 20");
        pageCounter.setTextColor(Color.WHITE);
        pageCounter.setGravity(Gravity.CENTER);
        pageCounter.setTextSize(17);

        pageTimerLayout.addView(pageCounter, pageCountParams);

        final LinearLayout.LayoutParams timerTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        timerTextParams.gravity = Gravity.CENTER;
        timerTextParams.setMargins(DraraTixViewUtilities.convertDpToPixel(20, activity), 0, 0, 0);

        timerText = new TextView(activity);
        timerText.setId(R.id.timer_text);
        // Placeholder replaced by updateTimerText during loadPage.
        timerText.setText("10:00");
        timerText.setTextColor(Color.WHITE);
        timerText.setGravity(Gravity.CENTER);
        timerText.setTextSize(17);

        pageTimerLayout.addView(timerText, timerTextParams);

        final RelativeLayout.LayoutParams pageTimerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        pageTimerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        pageTimerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mainLayout.addView(pageTimerLayout, pageTimerParams);

        //Next Button
        final RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(
                DraraTixViewUtilities.convertDpToPixel(85, activity),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextButtonParams.setMargins(0, DraraTixViewUtilities.convertDpToPixel(10, activity), DraraTixViewUtilities.convertDpToPixel(6, activity), DraraTixViewUtilities.convertDpToPixel(10, activity));

        nextButton = new Button(activity);
        nextButton.setId(R.id.next_button);
        // gray when disabled or pressed, green otherwise
        final StateListDrawable buttonStates = new StateListDrawable();
        // StateListDrawable uses the first matching state set, so disabled comes before pressed,
        // and the empty set, which matches any state, must come last as the green default.
        buttonStates.addState(new int[]{-android.R.attr.state_enabled}, BitmapDrawables.GRAY_BUTTON.getBitmapDrawable(activity));
        buttonStates.addState(new int[]{android.R.attr.state_pressed}, BitmapDrawables.GRAY_BUTTON.getBitmapDrawable(activity));
        buttonStates.addState(new int[0], BitmapDrawables.GREEN_BUTTON.getBitmapDrawable(activity));
        nextButton.setBackground(buttonStates);
        nextButton.setTextSize(12);
        nextButton.setText("NEXT");
        nextButton.setSingleLine(true);
        nextButton.setTextColor(Color.BLACK);
        nextButton.setPadding(0, 0, 0, 0);
        mainLayout.addView(nextButton, nextButtonParams);

        // add main layout
        containerLayout.addView(mainLayout, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DraraTixViewUtilities.convertDpToPixel(45, activity)));

        //Progress Bar
        pageProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        pageProgressBar.setId(R.id.page_progress_bar);
        // INVISIBLE rather than GONE keeps the 2 dp row's height while no page is loading.
        pageProgressBar.setVisibility(View.INVISIBLE);
        // Matches the 0 to 100 range of WebView progress passed to handleOnProgressChanged.
        pageProgressBar.setMax(100);

        Utils.assertRunningOnMainThread();
        // The transparent stroke layer draws nothing; the ClipDrawable reveals the fill from the
        // left in proportion to progress, so 50 of 100 shows half the width.
        final ShapeDrawable background = new ShapeDrawable();
        background.getPaint().setStyle(Paint.Style.STROKE);
        background.getPaint().setStrokeWidth(0.0F);
        background.getPaint().setColor(Color.TRANSPARENT);
        final ShapeDrawable progressFill = new ShapeDrawable();
        progressFill.getPaint().setStyle(Paint.Style.FILL);
        progressFill.getPaint().setColor(Color.parseColor("#45ac43"));
        final ClipDrawable progressClip = new ClipDrawable(progressFill, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        pageProgressBar.setProgressDrawable(new LayerDrawable(new Drawable[]{progressClip, background}));

        // Index 1 places the bar between the control bar at 0 and the web view inserted at 2 by
        // loadWebTrafficOffer.
        containerLayout.addView(pageProgressBar, 1, new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DraraTixViewUtilities.convertDpToPixel(2, activity)));
    }

    /**
     * Loads the web traffic page at the given index.
     */
    final void loadPage(final int pageIndex) {

        Utils.assertRunningOnMainThread();

        // Set first so progress updates from this load reach the bar.
        pageLoading = true;
        // reset default values for new page
        DraraTixLog.d("Open Web Page: " + String.valueOf(pageIndex));
        // pageIndex must be within urls, or List.get throws.
        final String url = webTrafficObject.urls.get(pageIndex).url;

        // Determine history offset back to the first web traffic page.
        if (!skipProscenium && pageIndex == 0) {
            // History is measured before loadUrl adds the new entry; if the view can step back two
            // entries, computeHistoryOffset returns -2 and historyOffset becomes -3, or -4 for the
            // first page when the proscenium was shown.
            historyOffset = computeHistoryOffset() - 2;
        } else {
            historyOffset = computeHistoryOffset() - 1;
        }

        webView.loadUrl(url);

        webView.requestFocus();

        pageProgressBar.setProgress(0);
        pageProgressBar.setVisibility(View.VISIBLE);
        // Reset so this page's first finish starts its countdown.
        pageFinishedHandled = false;

        // The previous page's fallback is removed so only the current page's one can fire.
        if (pageLoadTimeoutRunnable != null) {
            offerViewerHandler.removeCallbacks(pageLoadTimeoutRunnable);
        }

        // Runs if no finish arrives in time: page JavaScript runs and the countdown starts anyway;
        // both calls do nothing if a finish already handled them.
        pageLoadTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                DraraTixLog.d("webview maximum page load wait time hit");
                executePageLoadJS();
                pageLoadTimeoutRunnable = null;
                startCountdown();
            }
        };

        // Seconds converted to milliseconds, e.g. 20 becomes 20000.
        offerViewerHandler.postDelayed(pageLoadTimeoutRunnable, webTrafficObject.maximumPageLoadWaitTimeInSeconds * 1000);

        Utils.assertRunningOnMainThread();
        // Uses currentPageIndex, not pageIndex; both callers in this class pass currentPageIndex.
        pageCounter.setText(String.valueOf(currentPageIndex + 1) + " of " + String.valueOf(webTrafficObject.urls.size()));

        // Below, remainingVisitTime carries over only while awaitingVisitTime is set; Next clears
        // that flag, so with a 15 second minimum a new page shows 0:15 and Next stays disabled
        // until the count reaches zero, while a minimum of 0 enables Next at once.
        nextButton.setText("LOADING...");

        // Keep the remaining time if still waiting, otherwise start from the minimum visit time
        remainingVisitTime = awaitingVisitTime ? remainingVisitTime : webTrafficObject.minimumVisitTimeInSeconds;

        // Disable next button as we need to wait the minimum time before enabling
        nextButton.setEnabled(remainingVisitTime <= 0);

        // Stop waiting in case we are waiting
        awaitingVisitTime = false;

        // Update the timer label
        updateTimerText();

        // Every page load, repeats included, sends one impression with the page URL and viewing
        // id.
        apiHelper.sendTrackWebViewImpression(url, webTrafficObject.viewingId);
    }

    /**
     * Computes how far back the web view history goes from the current page.
     *
     * @return offset to first history item
     */
    private int computeHistoryOffset() {
        // Walks back from the current entry until canGoBackOrForward fails; with three entries and
        // the last current, steps 0, -1 and -2 pass, -3 fails, and the result is -2, the negated
        // number of possible back steps; a single entry gives 0.
        Utils.assertRunningOnMainThread();

        int steps = 0;
        while (webView.canGoBackOrForward(steps)) {
            steps--;
        }

        return steps + 1;
    }

    /**
     * Handles trampoline call and kicks off web traffic offer
     */
    protected final void handleTrampoline(final boolean success, final String baseUrl, final Trampoline trampoline,
                                          final String offerId) {
        // A failed request, missing base URL, or missing or empty URL list shows the network error
        // dialog and reports an empty-response client error, and no pages load.
        if (!success || baseUrl == null || trampoline == null
                || trampoline.urls == null || trampoline.urls.size() <= 0) {
            showNetworkErrorDialog(activity);
            DraraTixLog.e("Error with call to catalog frame for WebtrafficOffer with offer id: "
                    + offerId);
            apiHelper.sendClientError(
                    DraraTixErrorType.HYPRErrorTypeWebTrafficEmptyResponse,
                    "Error with call to catalog frame for WebtrafficOffer with offer id: "
                            + offerId, 3);
        } else {
            // url used to load the thank you page on recovery
            recoveryUrl2 = baseUrl + "&do_completion=1&phase=thank_you&recovery=1";

            // recoveryUrl2 above appends with '&', so a base URL ending in "?a=1" becomes
            // "?a=1&do_completion=1&phase=thank_you&recovery=1"; viewingId is turned into a String
            // for the WebTrafficObject and log messages.
            String viewingId = String.valueOf(trampoline.viewingId);

            // Call impression tracker url if it's in the right format.
            if (trampoline.trackingImpressingHtml != null) {
                // Only html starting with the img prefix is parsed; anything else is logged and
                // reported as an unspecified client error while the offer still loads.
                String imgTagPrefix = "<img src=\"";
                //the url is between "index of img src=" and the next "\"

                // Check html is the format we're expecting
                if (trampoline.trackingImpressingHtml.startsWith(imgTagPrefix)) {
                    // Extract url
                    int urlStart = trampoline.trackingImpressingHtml.indexOf(imgTagPrefix) + imgTagPrefix.length();
                    // The prefix is 10 characters, so for html beginning <img src="u" urlStart is
                    // 10, the quote search starts at 11, and the substring is "u".
                    int urlEnd = trampoline.trackingImpressingHtml.indexOf("\"", urlStart + 1);
                    String impressionUrl = trampoline.trackingImpressingHtml.substring(urlStart, urlEnd);
                    Utils.assertRunningOnMainThread();
                    // The GET is not awaited; ImpressionCallback only logs failures and closes the
                    // response.
                    HttpRequest.createGet(impressionUrl).enqueue(new ImpressionCallback(this));

                } else {
                    DraraTixLog.d("trackingImpressionHtml expected to start with " + imgTagPrefix +
                            " but wasn't the case for viewing id " + viewingId);
                    apiHelper.sendClientError(
                            DraraTixErrorType.HYPRErrorTypeUnspecified,
                            "Error with call to catalog frame for WebtrafficOffer with offer id: "
                                    + offerId, 5);
                }
            }

            // build web traffic URL list from catalog frame response
            final List<WebTrafficObject.WebTrafficURL> urls = new ArrayList<>();
            // Each map entry pairs a URL index with a script index, so an entry 2 to 0 builds a
            // page from trampoline.urls.get(2) with js.get(0) as its only script; page order
            // follows the map's iteration order.
            for (final Map.Entry<Integer, Integer> e : trampoline.pageLoadJS.map.entrySet()) {
                final String jsToExecute = trampoline.pageLoadJS.js.get(e.getValue());
                urls.add(new WebTrafficObject.WebTrafficURL(trampoline.urls.get(e.getKey()),
                        Collections.singletonList(jsToExecute)));
            }

            final WebTrafficObject webTrafficObject = new WebTrafficObject(recoveryUrl2,
                    viewingId, trampoline.visitLength, trampoline.maxPageLoadTimeSec, urls,
                    trampoline.rewardToken, trampoline.token);

            // loadWebTrafficOffer also stops the page-ready timer started in loadOfferUrl.
            loadWebTrafficOffer(webTrafficObject);
        }
    }

    /**
     * Starts the countdown that enables the next button once the minimum visit time has passed
     */
    private void startCountdown() {
        Utils.assertRunningOnMainThread();

        // Nothing is scheduled when a tick is already pending, no time remains or the controller
        // is paused; otherwise each tick subtracts one second and reschedules until zero, so a 3
        // second minimum enables Next on the third tick.
        if (countdownRunnable == null && remainingVisitTime > 0 && !paused) {
            awaitingVisitTime = true;

            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    remainingVisitTime -= 1;

                    if (remainingVisitTime <= 0) {
                        DraraTixLog.d("CountDownTimer fired!");
                        nextButton.setEnabled(true);

                        awaitingVisitTime = false;
                        countdownRunnable = null;
                    } else {
                        // Reschedules the same runnable; countdownRunnable stays non-null so
                        // onPause can find and cancel it.
                        offerViewerHandler.postDelayed(countdownRunnable, 1000);
                    }

                    Utils.assertRunningOnMainThread();
                    // Rewritten on every tick, so the LOADING... label is replaced after the first
                    // second.
                    if (currentPageIndex == webTrafficObject.urls.size() - 1) {
                        nextButton.setText("FINISH");
                    } else {
                        nextButton.setText("NEXT");
                    }

                    updateTimerText();
                }
            };

            offerViewerHandler.postDelayed(countdownRunnable, 1000);
        }
    }

    /**
     * Updates time label
     */
    private void updateTimerText() {
        Utils.assertRunningOnMainThread();

        final StringBuilder sb = new StringBuilder();
        // Splits seconds into h:mm:ss; 3725 gives rem 5, minutes 62 % 60 = 2 and hours (62 - 2) /
        // 60 = 1, shown as 1:02:05, while 125 shows 2:05 and 0 shows 0:00.
        int rem = remainingVisitTime % 60;
        final int minutes = (remainingVisitTime - rem) / 60 % 60;
        final int hours = (((remainingVisitTime - rem) / 60) - minutes) / 60;

        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale.
            sb.append(String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rem));
        } else {
            sb.append(String.format(Locale.US, "%d:%02d", minutes, rem));
        }

        timerText.setText(sb.toString());
    }

    /**
     * Execute the JavaScript of the page that just loaded (as indicated by its index) if JavaScript
     * has not yet been executed for page.
     */
    private void executePageLoadJS() {
        Utils.assertRunningOnMainThread();

        // The index is recorded before the scripts run so later finish or timeout calls skip this
        // page.
        if (webTrafficObject != null && webTrafficObject.urls != null && !executedPages.contains(currentPageIndex)) {
            executedPages.add(currentPageIndex);
            // execute page-load JavaScript
            final List<String> jsList = webTrafficObject.urls.get(currentPageIndex).onPageLoadJS;
            DraraTixLog.d("Executing JavaScript");
            // Each script is sent as a javascript: URL, running in the page now loaded, in list
            // order.
            for (final String js : jsList) {
                if (webView != null) {
                    webView.loadUrl("javascript:" + js);
                }
            }
        }
    }


    /**
     * Callback for a tracking impression request: failures are logged, the response is ignored.
     */
    static final class ImpressionCallback implements Callback {
        final DraraTixWebTrafficViewController controller;


        ImpressionCallback(DraraTixWebTrafficViewController controller) {
            this.controller = controller;
        }

        @Override
        public final void onFailure(Call call, IOException e) {
            DraraTixLog.e("Error sending tracking webview impression.", e);
        }

        /**
         * The body is never read here, only closed; only transport failures are reported.
         */
        @Override
        public final void onResponse(Call call, Response response) throws IOException {
            // OkHttp expects every response to be closed to release its connection; the body
            // itself is not needed.
            response.close();
        }
    }
}
