/*
 * Runs a web-traffic offer. The user sees a series of web pages one at a time and must stay on
 * each page for a minimum visit time, counted down once per second, before NEXT is enabled; on the
 * last page the button reads FINISH and leads to a completion page or a completion request. Page
 * data comes either from the base controller or, when the offer skips the proscenium, from a
 * native player request whose result handleTrampoline turns into a WebTrafficObject.
 * loadWebTrafficOffer swaps the bare WebView for a container with a top bar and a progress bar.
 * From then on, openPage, the WebView callbacks and startCountdown share the page index, the
 * countdown and the loading flags. Most methods assert they run on the main thread, and all timers
 * are posted to viewerHandler.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Registers itself with the base controller as both the page listener and the web-traffic
 * listener, so WebView page events and loaded offers are routed to the methods below.
 */
public class DraraTixWebTrafficViewController extends DraraTixBaseWebViewController implements DraraTixBaseWebViewController.PageListener, DraraTixBaseWebViewController.WebTrafficListener {
    /**
     * One worker thread shared by every instance, so native player requests from all controllers
     * run one after another.
     */
    private static final ExecutorService playerRequestExecutor = BaseThreadPoolExecutor.newFixedThreadPool("player_request_thread", 1);
    /**
     * Copied from the offer at construction. When true, startOffer fetches page data natively and
     * the proscenium view is hidden once pages load.
     */
    protected final boolean skipProscenium;
    /**
     * Holds, by child index, the top bar at 0, the progress bar at 1 and, once the first page
     * starts, the WebView at 2.
     */
    protected LinearLayout webTrafficContainer;
    private WebTrafficObject webTrafficObject;
    /**
     * Index into webTrafficObject's url list of the page on screen. It starts at 0 and is advanced
     * only by the NEXT button.
     */
    private int currentPageIndex;
    private Button nextButton;
    private ProgressBar progressBar;
    private TextView pageCounter;
    private TextView timerText;
    private ImageView closeButton;
    /**
     * Pending fallback that starts the countdown when a page loads longer than the maximum wait.
     * openPage replaces it on each page.
     */
    private Runnable pageTimeoutTask;
    /**
     * The self-reposting one-second tick. Null means no countdown is scheduled, which
     * startCountdown checks so that two countdowns never run at once.
     */
    private Runnable countdownTask;
    /**
     * Set by loadWebTrafficOffer and cleared by the next onPageStarted on page 0, so the WebView
     * is moved into the container only once per load.
     */
    private boolean awaitingFirstPage;
    /**
     * Set when startCountdown schedules a tick, and cleared at zero, on NEXT and in openPage.
     * onResumeView restarts the countdown from it, and openPage uses it to keep rather than reset
     * remainingVisitTime.
     */
    private boolean countdownStarted;
    /**
     * Reset by openPage and set by the first handleOnPageFinished after it, so later finish events
     * for the same page do not start the countdown again.
     */
    private boolean pageFinishedHandled;
    /**
     * True from openPage until the next handled page finish; it gates progress bar updates.
     */
    private boolean pageLoading;
    /**
     * Seconds left of the current page's minimum visit, decremented by each countdown tick.
     */
    private int remainingVisitTime;
    /**
     * Negative WebView history offset. onBackPressed navigates back inside the WebView only while
     * this offset is reachable.
     */
    private int pageHistoryIndex;
    private PlayerRequestTask playerRequestTask;
    /**
     * Set when onPauseView cancels a running countdown. startCountdown does nothing while it is
     * true.
     */
    private boolean paused;
    /**
     * Set once the completion page is loading. It blocks WebView back navigation and makes
     * handleOnPageFinished attach the WebView to the root layout again.
     */
    private boolean showingThankYou;
    private String thankYouUrl;

    DraraTixWebTrafficViewController(Activity activity, Bundle intentParameters, Offer offer, DraraTixBaseViewController.Listener listener, ApiHelper apiHelper, DraraTixWebView webView, OfferViewerHandler viewHandler, OfferJSInterface jsInterface) {
        super(activity, intentParameters, offer, listener, apiHelper, webView, viewHandler, jsInterface);
        this.skipProscenium = offer.isSkipProscenium();
        this.pageListener = this;
        this.trafficListener = this;
    }

    /**
     * Builds the web-traffic container after the base views: a 45dp black top bar with the close
     * button on the left, the page counter and timer in the centre and NEXT on the right, followed
     * by a 2dp progress bar. The WebView is not added here; onPageStarted inserts it below these
     * two rows.
     */
    @Override
    final void createViews() {
        super.createViews();
        Utils.assertRunningOnMainThread();

        this.webTrafficContainer = new LinearLayout(this.activity);
        this.webTrafficContainer.setId(653);
        this.webTrafficContainer.setOrientation(LinearLayout.VERTICAL);
        this.webTrafficContainer.setBackgroundColor(Color.BLACK);

        RelativeLayout topBar = new RelativeLayout(this.activity);
        topBar.setId(650);
        topBar.setBackgroundColor(Color.BLACK);
        // In these layout params, -2 is WRAP_CONTENT and -1 is MATCH_PARENT.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(DraraTixViewUtilities.convertDpToPixel(10, this.activity), 0, 0, 0);

        Utils.assertRunningOnMainThread();
        // Pick the close button bitmap matching the screen density
        float density = this.activity.getResources().getDisplayMetrics().density;
        Bitmap closeButtonImage;
        // Density buckets: exactly 0.75, and anything from 1.0 up to but not including 1.5, use
        // the MDPI image; exactly 1.5 uses HDPI; above 1.5 up to 2.0 uses XHDPI; above 2.0 up to
        // 3.0 uses XXHDPI; every other value uses XXXHDPI. For example, a density of 2.625 picks
        // XXHDPI.
        if (density == 0.75F) {
            closeButtonImage = BitmapDrawables.X_CLOSE_MDPI.getBitmap();
            DraraTixLog.d("LDPI");
        } else if (density >= 1.0F && density < 1.5F) {
            closeButtonImage = BitmapDrawables.X_CLOSE_MDPI.getBitmap();
            DraraTixLog.d("MDPI");
        } else if (density == 1.5F) {
            closeButtonImage = BitmapDrawables.X_CLOSE_HDPI.getBitmap();
            DraraTixLog.d("HDPI");
        } else if (density > 1.5F && density <= 2.0F) {
            closeButtonImage = BitmapDrawables.X_CLOSE_XHDPI.getBitmap();
            DraraTixLog.d("XHDPI");
        } else if (density > 2.0F && density <= 3.0F) {
            closeButtonImage = BitmapDrawables.X_CLOSE_XXHDPI.getBitmap();
            DraraTixLog.d("XXHDPI");
        } else {
            closeButtonImage = BitmapDrawables.X_CLOSE_XXXHDPI.getBitmap();
            DraraTixLog.d("XXXHDPI");
        }

        this.closeButton = new ImageView(this.activity);
        this.closeButton.setId(655);
        this.closeButton.setImageBitmap(closeButtonImage);
        this.closeButton.setPadding(DraraTixViewUtilities.convertDpToPixel(4, this.activity), DraraTixViewUtilities.convertDpToPixel(4, this.activity), DraraTixViewUtilities.convertDpToPixel(4, this.activity), DraraTixViewUtilities.convertDpToPixel(4, this.activity));
        this.closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.closeButton.setAdjustViewBounds(true);
        this.closeButton.setTag("closeButton");
        topBar.addView(this.closeButton, params);

        LinearLayout topBarCenter = new LinearLayout(this.activity);
        LinearLayout.LayoutParams pageCountParams = new LinearLayout.LayoutParams(-2, -1);
        pageCountParams.gravity = Gravity.CENTER;
        this.pageCounter = new TextView(this.activity);
        this.pageCounter.setId(651);
        // Initial text only. openPage overwrites it with the real position, such as "2 of 5".
        this.pageCounter.setText("1 of 20");
        this.pageCounter.setTextColor(Color.WHITE);
        this.pageCounter.setGravity(Gravity.CENTER);
        this.pageCounter.setTextSize(17);
        topBarCenter.addView(this.pageCounter, pageCountParams);

        LinearLayout.LayoutParams timerParams = new LinearLayout.LayoutParams(-2, -1);
        timerParams.gravity = Gravity.CENTER;
        timerParams.setMargins(DraraTixViewUtilities.convertDpToPixel(20, this.activity), 0, 0, 0);
        this.timerText = new TextView(this.activity);
        this.timerText.setId(652);
        // Also initial text, overwritten by updateTimerText as soon as the first page opens.
        this.timerText.setText("10:00");
        this.timerText.setTextColor(Color.WHITE);
        this.timerText.setGravity(Gravity.CENTER);
        this.timerText.setTextSize(17);
        topBarCenter.addView(this.timerText, timerParams);

        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(-2, -1);
        centerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topBar.addView(topBarCenter, centerParams);

        RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(DraraTixViewUtilities.convertDpToPixel(85, this.activity), -1);
        nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextButtonParams.setMargins(0, DraraTixViewUtilities.convertDpToPixel(10, this.activity), DraraTixViewUtilities.convertDpToPixel(6, this.activity), DraraTixViewUtilities.convertDpToPixel(10, this.activity));
        this.nextButton = new Button(this.activity);
        this.nextButton.setId(654);
        // Gray while disabled or pressed, green otherwise
        StateListDrawable nextButtonBackground = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the empty catch-all set must
        // come last or it would hide the gray states.
        nextButtonBackground.addState(new int[]{-android.R.attr.state_enabled}, BitmapDrawables.GRAY_BUTTON.getBitmapDrawable(this.activity));
        nextButtonBackground.addState(new int[]{android.R.attr.state_pressed}, BitmapDrawables.GRAY_BUTTON.getBitmapDrawable(this.activity));
        nextButtonBackground.addState(new int[0], BitmapDrawables.GREEN_BUTTON.getBitmapDrawable(this.activity));
        this.nextButton.setBackground(nextButtonBackground);
        this.nextButton.setTextSize(12);
        this.nextButton.setText("NEXT");
        this.nextButton.setSingleLine(true);
        this.nextButton.setTextColor(Color.BLACK);
        this.nextButton.setPadding(0, 0, 0, 0);
        topBar.addView(this.nextButton, nextButtonParams);

        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(-1, DraraTixViewUtilities.convertDpToPixel(45, this.activity));

        // Indexes 0 and 1 fix the row order that onPageStarted relies on when it adds the WebView
        // at index 2.
        this.webTrafficContainer.addView(topBar, 0, topBarParams);
        this.progressBar = new ProgressBar(this.activity, null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setId(656);
        // Hidden until openPage shows it for a load; handleOnPageFinished hides it again.
        this.progressBar.setVisibility(View.INVISIBLE);
        // With a max of 100, the WebView's progress values of 0 to 100 map straight onto the bar.
        this.progressBar.setMax(100);
        this.progressBar.setProgressDrawable(getProgressBarStyle());

        this.webTrafficContainer.addView(this.progressBar, 1, new LinearLayout.LayoutParams(-1, DraraTixViewUtilities.convertDpToPixel(2, this.activity)));
    }

    /**
     * Without the proscenium, page data is requested directly. It builds the player request body,
     * starts the viewer timeout that loadWebTrafficOffer later cancels, and runs a
     * PlayerRequestTask on the shared executor; the task's listener forwards the result to
     * handleTrampoline. A null body dismisses the offer at once. Otherwise the base controller
     * starts the offer.
     */
    @Override
    protected final void startOffer() {
        if (this.skipProscenium) {
            Offer offer = this.offer;
            DraraTixWebTrafficViewController viewController = this;
            Utils.assertRunningOnMainThread();

            DraraTixLog.d("Request to Player natively.");
            final RequestBody body = viewController.apiHelper.getPlayerRequestBody(offer.getId(), offer.getTransactionId(), offer.getRewardToken());
            if (body != null) {
                viewController.viewerHandler.startTimeout(viewController.timeoutSeconds);
                viewController.playerRequestTask = new PlayerRequestTask(new PlayerRequestListener(viewController, offer));

                viewController.playerRequestTask.executeOnExecutor(playerRequestExecutor, body);
            } else {
                DraraTixLog.e("Catalog Frame request body null.");
                viewController.dismissOffer();
            }
        } else {
            super.startOffer();
        }

    }

    /**
     * The green fill is wrapped in a left-anchored ClipDrawable, so the level that ProgressBar
     * sets shows only the left part of it: progress 40 of 100 shows the left 40 percent. A
     * transparent, zero-width stroke layer is drawn above it.
     */
    private Drawable getProgressBarStyle() {
        Utils.assertRunningOnMainThread();

        ShapeDrawable emptyBackground = new ShapeDrawable();
        emptyBackground.getPaint().setStyle(Paint.Style.STROKE);
        emptyBackground.getPaint().setStrokeWidth(0);
        emptyBackground.getPaint().setColor(0);

        ShapeDrawable progress = new ShapeDrawable();
        progress.getPaint().setStyle(Paint.Style.FILL);
        progress.getPaint().setColor(Color.parseColor("#45ac43"));
        ClipDrawable progressBar = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        Drawable[] progressDrawables = new Drawable[] { progressBar, emptyBackground };
        return new LayerDrawable(progressDrawables);
    }

    /**
     * The buttons are wired only when no close request is pending and the offer is not completed,
     * so a controller that is already closing or done keeps inert buttons.
     */
    @Override
    final void setupListeners() {
        super.setupListeners();
        if (this.closeRequest == null && !this.offerCompleted) {
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // On the last page (index size minus 1) NEXT acts as FINISH. Disabling it
                    // first keeps a second tap from loading the completion page twice.
                    if (DraraTixWebTrafficViewController.this.currentPageIndex == DraraTixWebTrafficViewController.this.webTrafficObject.getUrls().size() - 1) {
                        DraraTixWebTrafficViewController.this.nextButton.setEnabled(false);
                        DraraTixWebTrafficViewController.this.loadThankYouPage();
                    } else {
                        ++DraraTixWebTrafficViewController.this.currentPageIndex;
                        // Clearing this makes openPage give the next page its full minimum visit
                        // time instead of carrying over the remainder.
                        DraraTixWebTrafficViewController.this.countdownStarted = false;
                        DraraTixWebTrafficViewController.this.openPage(DraraTixWebTrafficViewController.this.currentPageIndex);
                    }

                }
            });
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    DraraTixWebTrafficViewController.this.requestClose();
                }
            });
            if (this.showCloseButton) {
                this.closeButton.setVisibility(View.VISIBLE);
            } else {
                this.closeButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * paused is cleared first because startCountdown does nothing while paused. A countdown that
     * was running at pause resumes with the seconds it had left.
     */
    @Override
    protected final void onResumeView() {
        super.onResumeView();
        this.paused = false;
        if (this.countdownStarted) {
            this.startCountdown();
        }

    }

    /**
     * Stops a running countdown. removeCallbacksAndMessages(null) drops every pending runnable on
     * viewerHandler, including a page timeout and the delayed progress-bar hide. paused is set
     * only when a countdown was actually scheduled.
     */
    @Override
    protected final void onPauseView() {
        Utils.assertRunningOnMainThread();
        if (this.countdownTask != null) {
            this.viewerHandler.removeCallbacksAndMessages(null);
            this.countdownTask = null;
            this.paused = true;
        }

        super.onPauseView();
    }

    /**
     * Goes back inside the WebView only while the history reaches pageHistoryIndex, never on the
     * completion page and never after completion; in every other case the base controller handles
     * back.
     */
    @Override
    public void onBackPressed() {
        Utils.assertRunningOnMainThread();
        if (this.webView.canGoBackOrForward(this.pageHistoryIndex) && !this.showingThankYou && !this.offerCompleted) {
            Utils.assertRunningOnMainThread();
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Cancels the native player request, allowing interruption, before the base cleanup. It adds
     * nothing when startOffer never created a task.
     */
    @Override
    final void cancelPlayerRequest() {
        if (this.playerRequestTask != null) {
            this.playerRequestTask.cancel(true);
        }

        super.cancelPlayerRequest();
    }

    /**
     * Entry point once page data is known, reached from the base controller or from
     * handleTrampoline. It cancels the start timeout, hides a skipped proscenium, swaps the bare
     * WebView for the container in the root layout and opens the page at currentPageIndex, which
     * is 0 on a first load.
     */
    @Override
    public void loadWebTrafficOffer(WebTrafficObject webTrafficObject) {
        Utils.assertRunningOnMainThread();
        this.webTrafficLoaded = true;
        this.awaitingFirstPage = true;
        this.viewerHandler.cancelTimeout();
        this.webTrafficObject = webTrafficObject;
        if (this.skipProscenium && this.prosceniumView.getVisibility() == View.VISIBLE) {
            this.prosceniumView.setVisibility(View.GONE);
        }

        this.rootLayout.removeView(this.webView);
        this.rootLayout.addView(this.webTrafficContainer, this.defaultLayoutParams);
        this.openPage(this.currentPageIndex);
    }

    /**
     * Ignores about:blank, and ignores every page before web traffic is loaded unless the
     * proscenium is skipped. Otherwise it shows the WebView, starts the countdown once per page,
     * runs the current page's load scripts, fills and hides the progress bar and, on the
     * completion page, attaches the WebView to the root layout again.
     */
    @Override
    public void handleOnPageFinished(String url) {
        Utils.assertRunningOnMainThread();
        if (!url.equals("about:blank") && (this.webTrafficLoaded || this.skipProscenium)) {
            if (this.skipProscenium && this.prosceniumView.getVisibility() == View.VISIBLE) {
                this.prosceniumView.setVisibility(View.GONE);
            }

            if (this.webView.getVisibility() == View.GONE) {
                this.webView.setVisibility(View.VISIBLE);
            }

            Utils.assertRunningOnMainThread();
            if (!this.pageFinishedHandled) {
                this.pageFinishedHandled = true;
                this.startCountdown();
            }

            Utils.assertRunningOnMainThread();
            if (this.webTrafficObject != null && this.webTrafficObject.getUrls() != null) {
                // The scripts come from the entry at currentPageIndex, so this index must still
                // point at the page that finished.
                List<String> javascripts = ((WebTrafficObject.WebTrafficURL)this.webTrafficObject.getUrls().get(this.currentPageIndex)).getOnPageLoadJS();
                DraraTixLog.d("Executing JavaScript");

                for (String javascript : javascripts) {
                    Utils.assertRunningOnMainThread();
                    if (this.webView != null) {
                        Utils.assertRunningOnMainThread();
                        // Each script runs by loading it as a javascript: url into the page just
                        // loaded.
                        this.webView.loadUrl("javascript:" + javascript);
                    }
                }
            }

            if (this.pageLoading) {
                this.pageLoading = false;
                // The bar is filled to 100 first and hidden 100 ms later, so the full bar is
                // visible briefly before it disappears.
                this.progressBar.setProgress(100);
                this.viewerHandler.postDelayed(new Runnable() {
                    public final void run() {
                        DraraTixWebTrafficViewController.this.progressBar.setVisibility(View.INVISIBLE);
                    }
                }, 100L);
            }
            if (this.showingThankYou) {
                StringBuilder builder = new StringBuilder("Adding WebView to Offer Container. \nWebView parents: ");
                Utils.assertRunningOnMainThread();
                DraraTixLog.d(builder.append(this.webView.getParent()).toString());
                Utils.assertRunningOnMainThread();
                // loadThankYouPage removed the WebView from the container, leaving it without a
                // parent. The check keeps later finishes from adding it twice, since adding a view
                // that already has a parent throws.
                if (this.webView.getParent() != this.rootLayout) {
                    this.rootLayout.addView(this.webView, this.defaultLayoutParams);
                }
            }
        }

    }

    /**
     * Runs only for the first page after a load: it moves the WebView from the root layout into
     * the container, below the top bar and the progress bar.
     */
    @Override
    public void onPageStarted(String url) {
        if (this.awaitingFirstPage && this.currentPageIndex == 0) {
            this.awaitingFirstPage = false;
            this.rootLayout.removeView(this.webView);
            this.webTrafficContainer.addView(this.webView, 2, new LinearLayout.LayoutParams(-1, -1));
            if (!this.skipProscenium) {
                // Recomputes the back limit one step further than openPage does, so back
                // navigation inside the WebView needs one more history entry before it is allowed.
                // When the proscenium is skipped, openPage's value is kept.
                this.pageHistoryIndex = this.countBackSteps() - 2;
            }
        }

    }

    /**
     * Progress reaches the bar only while a page opened by openPage is loading and the view is
     * visible.
     */
    @Override
    public void handleOnProgressChanged(WebView view, int newProgress) {
        if (this.pageLoading && this.viewVisible) {
            this.progressBar.setProgress(newProgress);
        }

    }

    /**
     * Called after FINISH on the last page. If the offer skips the completion screen, it sends the
     * completion request with the user id, distributor id and this viewing's tokens;
     * OfferCompletionListener then dismisses on success or shows an error on failure. Otherwise it
     * shows the completion url in the bare WebView.
     */
    public void loadThankYouPage() {
        Utils.assertRunningOnMainThread();
        if (this.offer.isSkipThankYouScreen()) {
            String distributorId = DraraTixHelper.getInstance().getDistributorId();
            String viewingId = this.webTrafficObject.getViewingId();
            String token = this.webTrafficObject.getToken();
            String rewardToken = this.webTrafficObject.getRewardToken();
            String userId = DraraTixHelper.getInstance().getUserId();
            this.apiHelper.sendOfferCompletionRequest(userId, rewardToken, token, viewingId, distributorId, new OfferCompletionListener(this));
        } else {
            // -1 is opaque white as an ARGB int.
            this.rootLayout.setBackgroundColor(-1);
            Utils.assertRunningOnMainThread();
            this.webTrafficContainer.removeView(this.webView);
            this.rootLayout.removeView(this.webTrafficContainer);
            Utils.assertRunningOnMainThread();
            this.webView.stopLoading();
            // Set before the load starts, so the handleOnPageFinished call for the completion url
            // attaches the WebView to rootLayout.
            this.showingThankYou = true;
            Utils.assertRunningOnMainThread();
            this.webView.loadUrl(this.webTrafficObject.getCompletionUrl());
        }

    }

    /**
     * Turns a native player response into a WebTrafficObject. Success also needs a flow url and a
     * trampoline with at least one url; anything else reports a load error and logs the offer id.
     */
    protected final void handleTrampoline(boolean success, String flowUrl, Trampoline trampoline, String offerId) {
        if (success && flowUrl != null && trampoline != null && trampoline.getUrls() != null && trampoline.getUrls().size() > 0) {
            // The completion url is flowUrl with fixed completion and recovery parameters
            // appended.
            this.thankYouUrl = flowUrl + "&do_completion=1&phase=thank_you&recovery=1";
            String viewingId = String.valueOf(trampoline.getViewingId());
            // The viewing id is turned into text and parsed back to int, so a non-numeric id
            // throws NumberFormatException here.
            trackViewingDuration(trampoline.getToken(), Integer.parseInt(viewingId));
            String trackingImpressingHtml = trampoline.getTrackingImpressingHtml();
            String impressionTrackingPrefix;
            if (trackingImpressingHtml != null) {
                impressionTrackingPrefix = "<img src=\"";
                if (trackingImpressingHtml.startsWith(impressionTrackingPrefix)) {
                    // Takes the text between the prefix's quote and the next quote. For <img
                    // src="abc"> the start is 10 (the prefix length), the end is 13 and the url is
                    // "abc". A GET for it is then enqueued.
                    int start = trackingImpressingHtml.indexOf(impressionTrackingPrefix) + impressionTrackingPrefix.length();
                    int end = trackingImpressingHtml.indexOf("\"", start + 1);
                    String trackingUrl = trackingImpressingHtml.substring(start, end);
                    Utils.assertRunningOnMainThread();
                    HttpRequest.createGet(trackingUrl).enqueue(new DraraTixWebTrafficViewControllerClosure6(this));
                } else {
                    // Html that does not start with the prefix is only reported as a client error;
                    // the offer still goes on to load.
                    DraraTixLog.d("trackingImpressionHtml expected to start with " + impressionTrackingPrefix + " but wasn't the case for viewing id " + viewingId);
                    this.apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeUnspecified, "Error with call to catalog frame for WebtrafficOffer with offer id: " + offerId, 5);
                }
            }

            List<WebTrafficObject.WebTrafficURL> urls = new ArrayList();

            // Each map entry pairs a page url index with the index of its page load JavaScript
            for (Object item : trampoline.getPageLoadJS().getMap().entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                int urlIndex = (Integer) entry.getKey();
                int jsIndex = (Integer) entry.getValue();
                String pageUrl = (String) trampoline.getUrls().get(urlIndex);
                // Each page gets a one-element script list, and pages are added in the map's
                // iteration order. A url or script index outside its list throws.
                List<String> javascripts = Collections.singletonList((String) trampoline.getPageLoadJS().getJs().get(jsIndex));
                urls.add(new WebTrafficObject.WebTrafficURL(pageUrl, javascripts));
            }

            // The rebuilt object uses thankYouUrl as its completion url and carries the
            // trampoline's tokens, which loadThankYouPage later sends.
            this.loadWebTrafficOffer(new WebTrafficObject(this.thankYouUrl, viewingId, trampoline.getVisitLength(), trampoline.getMaxPageLoadTimeSec(), urls, trampoline.getRewardToken(), trampoline.getToken()));
        } else {
            this.handleLoadError(this.activity);
            DraraTixLog.e("Error with call to catalog frame for WebtrafficOffer with offer id: " + offerId);
        }

    }

    /**
     * Enqueues a DurationTrackingRequest for this token and viewing id. Being static, it needs no
     * controller instance.
     */
    protected static void trackViewingDuration(String token, int viewingId) {
        Utils.assertRunningOnMainThread();
        (new DurationTrackingRequest(token, viewingId)).enqueue("0");
    }

    /**
     * Starts loading the page at pageIndex and resets the per-page state: progress bar at 0,
     * LOADING... on NEXT, new counter and timer text, a fresh load timeout, and an impression
     * report for the url.
     */
    private void openPage(int pageIndex) {
        Utils.assertRunningOnMainThread();
        this.pageLoading = true;
        DraraTixLog.d("Open Web Page: " + String.valueOf(pageIndex));
        String url = ((WebTrafficObject.WebTrafficURL) this.webTrafficObject.getUrls().get(pageIndex)).getUrl();
        // The back limit is taken before loadUrl adds an entry. With history entries 0 to 2 and
        // the current entry at 2, countBackSteps returns -3 and the limit is -4. After the load
        // the current entry is 3, so -4 becomes reachable only once the user follows a link to
        // entry 4.
        this.pageHistoryIndex = this.countBackSteps() - 1;
        Utils.assertRunningOnMainThread();
        this.webView.loadUrl(url);
        Utils.assertRunningOnMainThread();
        this.webView.requestFocus();
        this.progressBar.setProgress(0);
        this.progressBar.setVisibility(View.VISIBLE);
        this.pageFinishedHandled = false;
        if (this.pageTimeoutTask != null) {
            this.viewerHandler.removeCallbacks(this.pageTimeoutTask);
        }
        // If the page has not finished within the maximum wait, this starts the countdown anyway,
        // so a page that never finishes still gets its countdown.
        this.pageTimeoutTask = new Runnable() {
            public final void run() {
                DraraTixWebTrafficViewController.this.pageTimeoutTask = null;
                DraraTixWebTrafficViewController.this.startCountdown();
            }
        };
        // Seconds are multiplied by 1000 for the handler's millisecond delay; a 15-second wait
        // posts at 15000 ms.
        this.viewerHandler.postDelayed(this.pageTimeoutTask, this.webTrafficObject.getMaximumPageLoadWaitTimeInSeconds() * 1000);
        this.pageCounter.setText(String.valueOf(this.currentPageIndex + 1) + " of " + String.valueOf(this.webTrafficObject.getUrls().size()));
        this.nextButton.setText("LOADING...");
        // A countdown still marked as started keeps its remaining seconds; otherwise the page gets
        // the full minimum. A minimum of 30 sets 30 and leaves NEXT disabled, while a minimum of 0
        // enables it at once.
        this.remainingVisitTime = this.countdownStarted ? this.remainingVisitTime : this.webTrafficObject.getMinimumVisitTimeInSeconds();
        this.nextButton.setEnabled(this.remainingVisitTime <= 0);
        // Cleared so the countdown counts as started again only when startCountdown actually
        // schedules a tick.
        this.countdownStarted = false;
        this.updateTimerText();
        this.apiHelper.sendTrackWebViewImpression(url, this.webTrafficObject.getViewingId());
    }

    // Returns the furthest reachable back offset in the WebView history (zero or negative)
    private int countBackSteps() {
        // Steps back from offset 0 until canGoBackOrForward fails, so the result is the first
        // offset it cannot reach. With three history entries and the current entry last, it
        // returns -3.
        Utils.assertRunningOnMainThread();

        int steps;
        for(steps = 0; this.webView.canGoBackOrForward(steps); --steps) {
        }

        return steps;
    }

    /**
     * Schedules ticks only when none is scheduled, time remains and the view is not paused, so
     * repeated calls from page finish, the load timeout and resume do no harm. Each tick
     * decrements remainingVisitTime and re-posts itself until zero, then enables NEXT and clears
     * the task; each tick also replaces LOADING... with NEXT or FINISH. With 3 seconds left, NEXT
     * is enabled on the third tick.
     */
    private void startCountdown() {
        Utils.assertRunningOnMainThread();
        if (this.countdownTask == null && this.remainingVisitTime > 0 && !this.paused) {
            this.countdownStarted = true;
            this.countdownTask = new Runnable() {
                public final void run() {
                    --DraraTixWebTrafficViewController.this.remainingVisitTime;
                    if (DraraTixWebTrafficViewController.this.remainingVisitTime <= 0) {
                        DraraTixLog.d("CountDownTimer fired!");
                        DraraTixWebTrafficViewController.this.nextButton.setEnabled(true);
                        DraraTixWebTrafficViewController.this.countdownStarted = false;
                        DraraTixWebTrafficViewController.this.countdownTask = null;
                    } else {
                        // Re-posts the same runnable through the field, which refers to this task
                        // for as long as the countdown is live.
                        DraraTixWebTrafficViewController.this.viewerHandler.postDelayed(DraraTixWebTrafficViewController.this.countdownTask, 1000L);
                    }

                    Utils.assertRunningOnMainThread();
                    if (DraraTixWebTrafficViewController.this.currentPageIndex == DraraTixWebTrafficViewController.this.webTrafficObject.getUrls().size() - 1) {
                        DraraTixWebTrafficViewController.this.nextButton.setText("FINISH");
                    } else {
                        DraraTixWebTrafficViewController.this.nextButton.setText("NEXT");
                    }

                    DraraTixWebTrafficViewController.this.updateTimerText();
                }
            };
            this.viewerHandler.postDelayed(this.countdownTask, 1000L);
        }

    }

    /**
     * Splits remainingVisitTime into hours, minutes and seconds. 125 gives 0 hours, 2 minutes and
     * 5 seconds and shows "2:05". 3725 gives 1 hour, 2 minutes and 5 seconds and uses the hours
     * format, whose %2d pads minutes with a space, not a zero.
     */
    private void updateTimerText() {
        Utils.assertRunningOnMainThread();
        StringBuilder timerTextBuilder = new StringBuilder();
        int hours = 0;
        int minutes = 0;
        int seconds = this.remainingVisitTime;
        int secondsPerMinute = 60;
        int seconds_ = seconds % secondsPerMinute;
        seconds -= seconds_;
        int totalMinutes = (seconds / secondsPerMinute);
        // The same constant, 60, serves here as minutes per hour.
        minutes = totalMinutes % secondsPerMinute;
        hours = ((totalMinutes - minutes) / secondsPerMinute);

        if (hours > 0) {
            timerTextBuilder.append(String.format(Locale.US, "%d:%2d:%02d", hours, minutes, seconds_));
        } else {
            timerTextBuilder.append(String.format(Locale.US, "%d:%02d", minutes, seconds_));
        }

        this.timerText.setText(timerTextBuilder.toString());
    }

    /**
     * Each of these static helpers resets one field of the given controller and returns a fixed
     * false or null, never the previous value.
     */
    static boolean clearCountdownStarted(DraraTixWebTrafficViewController controller) {
        controller.countdownStarted = false;
        return false;
    }

    static Runnable clearPageTimeoutTask(DraraTixWebTrafficViewController controller) {
        controller.pageTimeoutTask = null;
        return null;
    }

    static Runnable clearCountdownTask(DraraTixWebTrafficViewController controller) {
        controller.countdownTask = null;
        return null;
    }

    /**
     * Same label rule as the countdown tick: FINISH on the last page, NEXT on every other page.
     */
    static void updateNextButtonText(DraraTixWebTrafficViewController controller) {
        Utils.assertRunningOnMainThread();
        if (controller.currentPageIndex == controller.webTrafficObject.getUrls().size() - 1) {
            controller.nextButton.setText("FINISH");
            return;
        }
        controller.nextButton.setText("NEXT");
    }

    /**
     * Runs on the UI thread after a successful completion request. It marks the offer completed
     * before dismissing, so the offerCompleted checks in setupListeners and onBackPressed treat it
     * as done.
     */
    static final class OfferCompletedTask implements Runnable {
        final OfferCompletionListener owner;

        OfferCompletedTask(OfferCompletionListener owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            this.owner.controller.offerCompleted = true;
            this.owner.controller.dismissOffer();
        }
    }

    /**
     * Listener for the offer completion request.
     */
    static final class OfferCompletionListener implements ApiHelper.OnComplete {

        /**
         * Both callbacks pass their work to this controller's activity UI thread before they touch
         * its views.
         */
        final DraraTixWebTrafficViewController controller;

        OfferCompletionListener(DraraTixWebTrafficViewController controller) {
            this.controller = controller;
        }

        /**
         * Logs the result code and the exception message, then shows the offer error on the UI
         * thread.
         */
        @Override
        public final void onFailure(final int resultCode, final Exception exception, OnOffersAvailableBaseImpl api, DraraTixOfferHolder.OnCanShowAdListener listener) {
            controller.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    DraraTixLog.e("Error handling offer completion with RESULT CODE: " + resultCode + " and ERROR MSG: " + exception.getMessage());
                    controller.showOfferError();
                }
            });
        }

        /**
         * The response data is not read; only a successful outcome matters here.
         */
        @Override
        public final void onSuccess(Object data, Response response, OnOffersAvailableBaseImpl api, DraraTixOfferHolder.OnCanShowAdListener listener) {
            controller.activity.runOnUiThread(new OfferCompletedTask(this));
        }
    }

    /**
     * Listener for a player request task of an offer.
     */
    //Package-level access
    static final class PlayerRequestListener implements PlayerRequestTask.PlayerRequestTaskListener {

        /**
         * Captured when startOffer creates the task. The offer supplies the id used in
         * handleTrampoline's error messages.
         */
        final DraraTixWebTrafficViewController controller;
        final Offer offer;

        PlayerRequestListener(DraraTixWebTrafficViewController controller, Offer offer) {
            this.controller = controller;
            this.offer = offer;
        }

        /**
         * Passes the result straight to handleTrampoline, using the message as the flow url, and
         * asserts it was delivered on the main thread.
         */
        @Override
        public final void onComplete(boolean success, String message, Trampoline trampolineData) {
            Utils.assertRunningOnMainThread();
            controller.handleTrampoline(success, message, trampolineData, offer.getId());
        }

    }
}
