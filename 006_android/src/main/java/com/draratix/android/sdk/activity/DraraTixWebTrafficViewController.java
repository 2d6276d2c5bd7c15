/*
 * Runs a web traffic offer as a series of pages in one WebView, under a control bar with a close
 * button, an "n of m" page counter, a countdown and a Next/Finish button, plus a thin progress
 * bar. Offer data comes either from a native player request, which attachJavascriptInterface
 * starts and onTrampolineLoaded turns into a WebTrafficObject, or through loadWebTrafficOffer as
 * the base class's web listener. loadWebTrafficOffer moves the WebView under the controls and
 * opens the first page. openPage loads a URL and arms a load timeout, and both that timeout and
 * the first handleOnPageFinished call can start the countdown. Each tick runs on
 * offerViewerHandler, and reaching zero enables Next, which advances pageIndex or, on the last
 * page, calls loadThankYouPage. onPause stops a running countdown and onResume restarts it through
 * the shared flags timerCancelled and countdownPending.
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
import android.view.ViewGroup;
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
 * Displays web traffic offers.
 * <p/>
 * It will execute calls for loading and tracking webpage journeys for SDK web traffic offers.
 */
public class DraraTixWebTrafficViewController extends DraraTixBaseWebViewController implements DraraTixBaseWebViewController.OfferWebListener, DraraTixBaseWebViewController.PageFinishedListener {

    /**
     * Static with one thread, so player requests from every instance of this controller run one
     * after another.
     */
    private static final ExecutorService playerRequestExecutor = BaseThreadPoolExecutor.newFixedThreadPool("player_request_thread", 1);

    /**
     * Copied from the offer once. It selects the native player request path, lets pages finish
     * before offer data arrives, hides the loading layout, and changes the back-step offset on the
     * first page.
     */
    final boolean skipProscenium;
    LinearLayout controlsContainer;
    private ImageView closeButton;
    private TextView pageCountText;
    private TextView timerText;
    Button nextButton;
    private ProgressBar progressBar;
    /**
     * True from openPage until the first page-finished event, and the only time progress updates
     * reach the bar.
     */
    private boolean pageLoading;
    /**
     * Reset by openPage, so only the first finished event per page starts the countdown.
     */
    private boolean pageLoadHandled;
    private Runnable pageLoadTimeoutTask;
    /**
     * Index into webTrafficOffer.urls of the page shown. Only the Next button changes it.
     */
    private int pageIndex;
    private Runnable countdownTask;
    /**
     * Seconds left before Next is enabled. openPage keeps it across a page change while
     * countdownPending is set, and otherwise reloads it from the offer's minimum visit time.
     */
    int remainingVisitSeconds;
    /**
     * Non-positive history offset checked in onBackPressed to tell whether the user has browsed
     * beyond the offer page.
     */
    private int backSteps;
    /**
     * Set by onPause only when a countdown was running, and it blocks startCountdown until
     * onResume clears it.
     */
    boolean timerCancelled;
    /**
     * True from the start of a countdown until it reaches zero. onResume restarts the countdown
     * while it is set. The Next click clears it before openPage, so openPage keeps the old time
     * only when it is reached another way.
     */
    boolean countdownPending;
    /**
     * Set once the completion page is loaded into the WebView. From then on back presses skip
     * history checks and page-finished events reattach the WebView to webViewContainer.
     */
    private boolean completionShown;
    WebTrafficObject webTrafficOffer;
    private PlayerRequestTask playerRequestTask;
    /**
     * Until loadWebTrafficOffer sets this, page-finished events are ignored unless the proscenium
     * is skipped.
     */
    private boolean offerLoaded;
    /**
     * Completion URL built in onTrampolineLoaded and handed to the WebTrafficObject as its
     * completion URL.
     */
    String thankYouUrl2;

    DraraTixWebTrafficViewController(Activity activity, Bundle bundle, Offer offer, ViewControllerListener viewControllerListener, ApiHelper apiHelper, DraraTixWebView webView, OfferViewerHandler offerViewerHandler, OfferJSInterface offerJSInterface, DraraTixWebViewClient webViewClient) {
        super(activity, bundle, offer, viewControllerListener, apiHelper, webView, offerViewerHandler, offerJSInterface, webViewClient);

        // The controller registers itself as both base-class listeners, so web traffic data and
        // page events come back to the methods below.
        skipProscenium = offer.skipProscenium;
        webTrafficListener = this;
        pageFinishedListener = this;
    }

    @Override
    final void onCreate() {
        super.onCreate();

        // A restored or already completed presentation returns early, so the button listeners and
        // close button visibility are set only on a fresh start.
        if (savedState != null || completed) {
            return;
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // On the last page Next is disabled before completing, so a second tap cannot
                // start another completion. Otherwise the index advances and the pending flag is
                // cleared, so openPage gives the new page its full minimum visit time.
                if (pageIndex == webTrafficOffer.urls.size() - 1) {
                    nextButton.setEnabled(false);
                    loadThankYouPage();
                } else {
                    pageIndex++;
                    countdownPending = false;
                    openPage(pageIndex);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        if (showCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // The pause flag is cleared first, because startCountdown refuses to run while it is set.
        // The remaining seconds were left alone on pause, so the countdown resumes from where it
        // stopped.
        timerCancelled = false;

        if (countdownPending) {
            startCountdown();
        }
    }


    @Override
    protected final void onPause() {
        Utils.assertRunningOnMainThread();

        if (countdownTask != null) {
            // removeCallbacksAndMessages(null) drops every runnable pending on the handler,
            // including the page-load timeout and the progress bar hide, not just the countdown.
            // This only happens when a countdown was running.
            offerViewerHandler.removeCallbacksAndMessages(null);
            countdownTask = null;
            timerCancelled = true;
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // backSteps was taken before the page loaded. Example: one history entry before loading
        // gives an offset of -1 and backSteps of -2. After loading, the offer page is at index 1
        // and -2 is unreachable, so back goes to the base class. After following one link, index 2
        // can reach -2, so the WebView goes back one page.
        if (webView.canGoBackOrForward(backSteps) && !completionShown && !completed) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    final void onDestroy() {
        if (playerRequestTask != null) {
            // Stops a catalog frame request that is still running, so its result never reaches
            // onTrampolineLoaded after teardown.
            playerRequestTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void loadWebTrafficOffer(WebTrafficObject webTrafficObject) {
        Utils.assertRunningOnMainThread();

        offerLoaded = true;
        //Finish page ready load on catalog frame load
        offerViewerHandler.finishPageReadyTimeout();

        // Integer.parseInt throws NumberFormatException if viewingId is not a decimal integer,
        // before any view is changed.
        int viewId = Integer.parseInt(webTrafficObject.viewingId);
        Utils.assertRunningOnMainThread();
        new DurationTrackingRequest(webTrafficObject.token, viewId).enqueue("0");

        this.webTrafficOffer = webTrafficObject;
        // On the native path the loading layout stays up until the offer data arrives, and it is
        // hidden here or on the first finished page.
        if (skipProscenium && View.VISIBLE == loadingLayout.getVisibility()) {
            loadingLayout.setVisibility(View.GONE);
        }

        // The WebView must leave webViewContainer before it is added to controlsContainer, because
        // addView throws IllegalStateException for a view that already has a parent. Index 2 puts
        // it below the control bar (0) and the progress bar (1).
        webViewContainer.removeView(webView);
        controlsContainer.addView(webView, 2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Utils.assertRunningOnMainThread();
        webViewContainer.addView(controlsContainer, containerIndex);
        // pageIndex is still 0 on a first load, so the first URL in the list opens.
        openPage(pageIndex);

    }

    @Override
    public void handleOnPageFinished(String url, boolean isMain) {
        Utils.assertRunningOnMainThread();

        // Blank pages are skipped. Until the offer is loaded, pages finishing in the proscenium
        // flow are skipped too.
        if (url.equals("about:blank") || (!offerLoaded && !skipProscenium)) {
            return;
        }

        if (skipProscenium && View.VISIBLE == loadingLayout.getVisibility()) {
            loadingLayout.setVisibility(View.GONE);
        }

        if (View.GONE == webView.getVisibility()) {
            webView.setVisibility(View.VISIBLE);
        }

        Utils.assertRunningOnMainThread();
        if (!pageLoadHandled) {
            pageLoadHandled = true;
            startCountdown();
        }

        Utils.assertRunningOnMainThread();
        if (null != webTrafficOffer && null != webTrafficOffer.urls) {
            // Runs the script list of the current pageIndex on every finished event that gets this
            // far, including pages reached through links and the completion page.
            List<String> jsCommands = webTrafficOffer.urls.get(pageIndex).onPageLoadJS;
            DraraTixLog.d("Executing JavaScript");
            for (String command : jsCommands) {
                if (null != webView) {
                    webView.loadUrl("javascript:" + command);
                }
            }
        }

        // The bar is set to full and hidden 100 ms later, so the completed bar shows briefly
        // before it disappears.
        if (pageLoading) {
            pageLoading = false;
            progressBar.setProgress(100);
            offerViewerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }, 100);
        }
        // loadThankYouPage detached the WebView from controlsContainer. Here it goes back into
        // webViewContainer once the completion page has loaded, and the parent check stops a
        // second add on later finished events.
        if (completionShown) {
            DraraTixLog.d("Adding WebView to Offer Container. \nWebView parents: " + webView.getParent());

            //Ensures you wont add the WebView if already there
            if (webView.getParent() != webViewContainer) {
                Utils.assertRunningOnMainThread();
                webViewContainer.addView(webView, containerIndex);
            }
        }
    }

    @Override
    public void handleOnProgressChanged(WebView view, int newProgress) {
        // Only values strictly between 0 and 100 are applied, because openPage sets 0 and
        // handleOnPageFinished sets 100 itself.
        if (pageLoading && newProgress > 0 && newProgress < 100) {
            progressBar.setProgress(newProgress);
        }
    }

    public void loadThankYouPage() {
        Utils.assertRunningOnMainThread();

        // With the thank-you screen skipped, completion is reported to the server and no
        // completion page loads. Both callbacks post to the UI thread and finish the presentation,
        // but only success marks it completed.
        if (offer.skipThankYouScreen) {
            String deviceId = DraraTixHelper.getInstance().getDistributorId();
            String viewingId = webTrafficOffer.viewingId;
            String trampolineId = webTrafficOffer.token;
            String tranId = webTrafficOffer.rewardToken;
            String headerBid = DraraTixHelper.getInstance().getUserId();
            // Arguments are passed in the order user id, reward token, token, viewing id,
            // distributor id.
            apiHelper.sendOfferCompletionRequest(headerBid, tranId, trampolineId, viewingId, deviceId, new ApiHelper.OnComplete() {
                @Override
                public void onSuccess(Object object, Response response, OnOffersAvailableBaseImpl onOffersAvailable, DraraTixOfferHolder.OnCanShowAdListener onCanShowAdListener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completed = true;
                            finishPresentation();
                        }
                    });
                }

                @Override
                public void onFailure(final int resultCode, final Exception e, OnOffersAvailableBaseImpl onOffersAvailable, DraraTixOfferHolder.OnCanShowAdListener onCanShowAdListener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DraraTixLog.e("Error handling offer completion with RESULT CODE: " + resultCode + " and ERROR MSG: " + e.getMessage());
                            finishPresentation();
                        }
                    });
                }
            });
        } else {
            // The WebView is removed from controlsContainer and controlsContainer from
            // webViewContainer, so the completion page shows without the control bar. The white
            // background fills the area until handleOnPageFinished reattaches the WebView.
            webViewContainer.setBackgroundColor(Color.WHITE);

            controlsContainer.removeView(webView);
            webViewContainer.removeView(controlsContainer);
            webView.stopLoading();
            // completionShown is set before loadUrl so the finished event for the completion URL
            // finds it true and reattaches the WebView.
            completionShown = true;

            webView.loadUrl(webTrafficOffer.completionUrl); // Reload webviewClient to thank you page.
        }
    }

    protected final void onTrampolineLoaded(boolean success, String jsonResponse, Trampoline trampolineResponse, final String offerId) {
        if (success && null != jsonResponse && null != trampolineResponse && null != trampolineResponse.urls && trampolineResponse.urls.size() > 0) {
            // The first string is the player request URL from PlayerRequestTask. Parameters are
            // joined with "&" only, so the URL needs an existing query string to yield valid
            // parameters.
            thankYouUrl2 = jsonResponse + "&do_completion=1&phase=thank_you&recovery=1";
            final String viewingId = String.valueOf(trampolineResponse.viewingId);

            String trackWebTrafficImpressionString = trampolineResponse.trackingImpressingHtml;
            if (null != trackWebTrafficImpressionString) {
                final String prefix = "<img src=\"";

                // The impression URL is the src of a leading img tag. "<img src=\"" is 10
                // characters, so urlStart is 10, and the closing quote is searched from index 11.
                // With no closing quote, indexOf returns -1 and substring throws
                // StringIndexOutOfBoundsException.
                if (trackWebTrafficImpressionString.startsWith(prefix)) {
                    int urlStart = trackWebTrafficImpressionString.indexOf(prefix) + prefix.length();
                    int urlEnd = trackWebTrafficImpressionString.indexOf("\"", urlStart + 1);
                    String url = trackWebTrafficImpressionString.substring(urlStart, urlEnd);
                    Utils.assertRunningOnMainThread();
                    // The GET runs through OkHttp's enqueue, and ImpressionCallback only closes
                    // the response or logs the failure.
                    HttpRequest.createGet(url).enqueue(new ImpressionCallback(this));
                } else {
                    DraraTixLog.d("trackingImpressionHtml expected to start with " + prefix + " but wasn't the case for viewing id " + viewingId);
                    // A tracking snippet that is not an img tag is reported, but the offer still
                    // loads.
                    apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeUnspecified, "Error with call to catalog frame for WebtrafficOffer with offer id: " + offerId, 5);
                }
            }

            List<WebTrafficObject.WebTrafficURL> webTrafficUrlsList = new ArrayList<>();
            Map<Integer, Integer> mapping = trampolineResponse.pageLoadJS.map;
            // Pages come from pageLoadJS.map, not from every URL. Each key indexes urls and each
            // value indexes js, and URLs without an entry are left out. Example: urls [A, B], js
            // [j0], map {0→0, 1→0} gives pages A and B, each with the single script j0. Page order
            // follows the map's iteration order.
            for (Map.Entry<Integer, Integer> curMap : mapping.entrySet()) {
                int urlIndex = curMap.getKey();
                int jsIndex = curMap.getValue();
                List<String> jsList = trampolineResponse.pageLoadJS.js;
                String curJS = jsList.get(jsIndex);
                List<String> jsCommandList = Collections.singletonList(curJS);

                String url = trampolineResponse.urls.get(urlIndex);
                WebTrafficObject.WebTrafficURL webTrafficUrl = new WebTrafficObject.WebTrafficURL(url, jsCommandList);
                webTrafficUrlsList.add(webTrafficUrl);
            }

            WebTrafficObject webTrafficObj = new WebTrafficObject(thankYouUrl2, viewingId, trampolineResponse.visitLength, trampolineResponse.maxPageLoadTimeSec, webTrafficUrlsList, trampolineResponse.rewardToken, trampolineResponse.token);
            // From here the native path joins the same loading path as data from the base class.
            loadWebTrafficOffer(webTrafficObj);
        } else {
            // Any failed or empty response, including an empty URL list, shows the network error
            // dialog and reports an empty-response client error.
            showNetworkErrorDialog(activity);
            DraraTixLog.e("Error with call to catalog frame for WebtrafficOffer with offer id: " + offerId);
            apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeWebTrafficEmptyResponse, "Error with call to catalog frame for WebtrafficOffer with offer id: " + offerId, 3);
        }
    }

    @Override
    final void setupViews() {
        super.setupViews();

        Utils.assertRunningOnMainThread();
        int labelTextSize = 17;

        controlsContainer = new LinearLayout(activity);
        // Fixed ids 250 to 256 name the views built here, and controlsContainer stacks the control
        // bar at 0, the progress bar at 1 and, later, the WebView at 2.
        controlsContainer.setId(253);
        controlsContainer.setOrientation(LinearLayout.VERTICAL);
        controlsContainer.setBackgroundColor(Color.BLACK);

        RelativeLayout controlBar = new RelativeLayout(activity);
        controlBar.setId(250);
        controlBar.setBackgroundColor(Color.BLACK);

        //Close button
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Margin left - 10dp
        closeButtonParams.setMargins(DraraTixViewUtilities.convertDpToPixel(10, activity), 0, 0, 0);

        // Pick the close button image for the screen density
        Utils.assertRunningOnMainThread();
        final Bitmap closeButtonBitMap;
        float density = activity.getResources().getDisplayMetrics().density;
        // Exactly 0.75 and the range [1.0, 1.5) use the MDPI image, exactly 1.5 uses HDPI, (1.5,
        // 2.0] XHDPI and (2.0, 3.0] XXHDPI. Any other density, such as 0.8 or 3.5, falls to the
        // XXXHDPI branch.
        if (density == 0.75F) {
            closeButtonBitMap = BitmapDrawables.X_CLOSE_MDPI.getBitmap();
            DraraTixLog.d("LDPI");
        } else if (density >= 1.0F && density < 1.5F) {
            closeButtonBitMap = BitmapDrawables.X_CLOSE_MDPI.getBitmap();
            DraraTixLog.d("MDPI");
        } else if (density == 1.5F) {
            closeButtonBitMap = BitmapDrawables.X_CLOSE_HDPI.getBitmap();
            DraraTixLog.d("HDPI");
        } else if (density > 1.5F && density <= 2.0F) {
            closeButtonBitMap = BitmapDrawables.X_CLOSE_XHDPI.getBitmap();
            DraraTixLog.d("XHDPI");
        } else if (density > 2.0F && density <= 3.0F) {
            closeButtonBitMap = BitmapDrawables.X_CLOSE_XXHDPI.getBitmap();
            DraraTixLog.d("XXHDPI");
        } else {
            closeButtonBitMap = BitmapDrawables.X_CLOSE_XXXHDPI.getBitmap();
            DraraTixLog.d("XXXHDPI");
        }

        closeButton = new ImageView(activity);
        closeButton.setId(255);
        closeButton.setImageBitmap(closeButtonBitMap);
        // Padding - 4dp
        closeButton.setPadding(DraraTixViewUtilities.convertDpToPixel(4, activity), DraraTixViewUtilities.convertDpToPixel(4, activity), DraraTixViewUtilities.convertDpToPixel(4, activity), DraraTixViewUtilities.convertDpToPixel(4, activity));
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setAdjustViewBounds(true);
        // The string tag lets code outside this class find the close button by tag.
        closeButton.setTag("closeButton");
        controlBar.addView(closeButton, closeButtonParams);

        LinearLayout pageTimerGroup = new LinearLayout(activity);
        LinearLayout.LayoutParams pageCountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        pageCountParams.gravity = Gravity.CENTER;

        pageCountText = new TextView(activity);
        pageCountText.setId(251);
        // openPage replaces this text with the real page position.
        pageCountText.setText("1 of 20");
        pageCountText.setTextColor(Color.WHITE);
        pageCountText.setGravity(Gravity.CENTER);
        pageCountText.setTextSize(labelTextSize);

        pageTimerGroup.addView(pageCountText, pageCountParams);

        LinearLayout.LayoutParams timerTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        timerTextParams.gravity = Gravity.CENTER;
        timerTextParams.setMargins(DraraTixViewUtilities.convertDpToPixel(20, activity), 0, 0, 0);

        timerText = new TextView(activity);
        timerText.setId(252);
        // updateTimerText replaces this text when a page opens.
        timerText.setText("10:00");
        timerText.setTextColor(Color.WHITE);
        timerText.setGravity(Gravity.CENTER);
        timerText.setTextSize(labelTextSize);

        pageTimerGroup.addView(timerText, timerTextParams);

        RelativeLayout.LayoutParams pageTimerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pageTimerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        pageTimerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);


        controlBar.addView(pageTimerGroup, pageTimerParams);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(DraraTixViewUtilities.convertDpToPixel(85, activity), RelativeLayout.LayoutParams.MATCH_PARENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.setMargins(0, DraraTixViewUtilities.convertDpToPixel(10, activity), DraraTixViewUtilities.convertDpToPixel(6, activity), DraraTixViewUtilities.convertDpToPixel(10, activity));

        nextButton = new Button(activity);
        nextButton.setId(254);
        StateListDrawable buttonBackground = new StateListDrawable();
        // StateListDrawable uses the first matching state set: disabled shows gray, pressed shows
        // gray, and the empty set, which matches any state, shows green. The empty set must stay
        // last or it would shadow the others.
        buttonBackground.addState(new int[]{-android.R.attr.state_enabled}, BitmapDrawables.GRAY_BUTTON.getBitmapDrawable(activity));
        buttonBackground.addState(new int[]{android.R.attr.state_pressed}, BitmapDrawables.GRAY_BUTTON.getBitmapDrawable(activity));
        buttonBackground.addState(new int[]{}, BitmapDrawables.GREEN_BUTTON.getBitmapDrawable(activity));
        nextButton.setBackground(buttonBackground);
        nextButton.setTextSize(12);
        nextButton.setText("NEXT");
        nextButton.setSingleLine(true);
        nextButton.setTextColor(Color.BLACK);
        nextButton.setPadding(0, 0, 0, 0);
        controlBar.addView(nextButton, buttonParams);

        // The control bar is 45 dp high, and the WebView added later takes the height left below
        // it and the 2 dp progress bar.
        RelativeLayout.LayoutParams controlsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DraraTixViewUtilities.convertDpToPixel(45, activity));
        controlsContainer.addView(controlBar, 0, controlsParams);

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(256);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setMax(100);

        ProgressBar progressBar = this.progressBar;
        Utils.assertRunningOnMainThread();
        ShapeDrawable background = new ShapeDrawable();
        background.getPaint().setStyle(Paint.Style.STROKE);
        background.getPaint().setStrokeWidth(0);
        background.getPaint().setColor(Color.TRANSPARENT);

        ShapeDrawable progress = new ShapeDrawable();
        progress.getPaint().setStyle(Paint.Style.FILL);
        progress.getPaint().setColor(Color.parseColor("#45ac43"));

        // ProgressBar turns progress into the drawable's level, and the ClipDrawable shows that
        // fraction of the green fill from the left. The stroke-only transparent layer draws
        // nothing visible.
        ClipDrawable clipDrawable = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable progressDrawable = new LayerDrawable(new Drawable[]{clipDrawable, background});
        progressBar.setProgressDrawable(progressDrawable);

        controlsContainer.addView(progressBar, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DraraTixViewUtilities.convertDpToPixel(2, activity)));
    }

    @Override
    protected final void attachJavascriptInterface() {
        // On the native path, the player request body comes from the offer's id, transaction id
        // and reward token, and without it the presentation ends at once. The page-ready timer
        // started here is stopped by loadWebTrafficOffer once offer data arrives.
        if (skipProscenium) {
            final Offer offer = this.offer;
            Utils.assertRunningOnMainThread();
            DraraTixLog.d("Request to Player natively.");
            JSONObject playerRequestBody = apiHelper.getPlayerRequestBody(offer.id, offer.getTransactionId(), offer.getRewardToken());
            if (null == playerRequestBody) {
                DraraTixLog.e("Catalog Frame request body null.");
                finishPresentation();
                return;
            }
            offerViewerHandler.startPageReadyTimer(pageReadyTimeoutMs);

            // Request the catalog frame on the player request executor
            this.playerRequestTask = (PlayerRequestTask) new PlayerRequestTask(new PlayerRequestTask.PlayerRequestTaskListener() {
                @Override
                public void onComplete(boolean isSuccess, String playerRequestUrl, Trampoline trampolineResponse) {
                    Utils.assertRunningOnMainThread();
                    onTrampolineLoaded(isSuccess, playerRequestUrl, trampolineResponse, offer.id);
                }
            }, offer.catalogFrameUrl).executeOnExecutor(playerRequestExecutor, playerRequestBody);

        } else {
            super.attachJavascriptInterface();
        }
    }

    final void openPage(int index) {
        Utils.assertRunningOnMainThread();

        pageLoading = true;
        DraraTixLog.d("Open Web Page: " + String.valueOf(index));

        String url = webTrafficOffer.urls.get(index).url;

        // The offset is read before loadUrl adds the new page, so backSteps is one entry beyond
        // the offer page. With the proscenium shown, the first page needs one more entry before
        // back navigation stays in the WebView.
        if (skipProscenium || index != 0) {
            // Store the index so that if we navigate away from the web traffic offer pages by clicking a link, we can
            // accurately determine how many back pages we need to revert in order to return to the web traffic offer pages.
            backSteps = getHistoryOffset() - 1;
        } else {
            // On the first page when the proscenium was not skipped, stop one history entry further back.
            backSteps = getHistoryOffset() - 2;
        }

        webView.loadUrl(url);
        webView.requestFocus();

        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);

        pageLoadHandled = false;
        // Only one load timeout is pending at a time. When it fires first, the countdown starts
        // even though the page has not finished, and the later finished event then finds the
        // countdown running and does nothing.
        if (pageLoadTimeoutTask != null) {
            offerViewerHandler.removeCallbacks(pageLoadTimeoutTask);
        }
        pageLoadTimeoutTask = new Runnable() {
            @Override
            public void run() {
                pageLoadTimeoutTask = null;
                startCountdown();
            }
        };
        // The timeout is given in seconds and posted in milliseconds, so a value of 8 waits 8000
        // ms.
        offerViewerHandler.postDelayed(pageLoadTimeoutTask, webTrafficOffer.maximumPageLoadWaitTimeInSeconds * 1000);

        Utils.assertRunningOnMainThread();
        pageCountText.setText(String.valueOf(pageIndex + 1) + " of " + String.valueOf(webTrafficOffer.urls.size()));
        nextButton.setText("LOADING...");

        if (countdownPending) {
            // Do not reset the next page timer until the current one expires.
        } else {
            remainingVisitSeconds = webTrafficOffer.minimumVisitTimeInSeconds;
        }

        // Next is disabled while time remains. With a minimum visit time of 0 it is enabled at
        // once, and startCountdown returns without scheduling anything.
        nextButton.setEnabled(remainingVisitSeconds <= 0);
        countdownPending = false;

        updateTimerText();

        // Track that we're taking a journey to the new page
        apiHelper.sendTrackWebViewImpression(url, webTrafficOffer.viewingId);
    }

    /**
     * This method finds the offset based on the webview history we have so far,
     * used to determine how far back the web traffic offer pages are.
     *
     * @return the non-positive offset of the oldest history entry
     */
    private int getHistoryOffset() {
        int steps;
        Utils.assertRunningOnMainThread();
        // The loop stops at the first unreachable offset, which is the negative count of entries
        // at or before the current one. Example: at index 2, offsets 0, -1 and -2 are reachable
        // and -3 is returned.
        for (steps = 0; webView.canGoBackOrForward(steps); steps--) {
            // Do nothing
        }
        return steps;
    }

    private void startCountdown() {
        Utils.assertRunningOnMainThread();

        // The guard refuses a second countdown, a countdown with no time left, and a start while
        // paused. This lets the load timeout, page-finished events and onResume all call it
        // freely.
        if (null != countdownTask || remainingVisitSeconds <= 0 || timerCancelled) {
            return;
        }

        countdownPending = true;

        // Each tick subtracts one second and reposts itself through the field, and at zero it
        // enables Next and clears its state. Example: 3 seconds ticks at 1 s (2 left), 2 s (1
        // left) and 3 s (0, enabled). The first tick replaces "LOADING..." with NEXT or FINISH.
        countdownTask = new Runnable() {
            @Override
            public void run() {
                remainingVisitSeconds--;

                if (remainingVisitSeconds <= 0) {
                    DraraTixLog.d("CountDownTimer fired!");
                    nextButton.setEnabled(true);
                    countdownPending = false;
                    countdownTask = null;
                } else {
                    offerViewerHandler.postDelayed(countdownTask, 1000);
                }

                Utils.assertRunningOnMainThread();
                if (pageIndex == webTrafficOffer.urls.size() - 1) {
                    nextButton.setText("FINISH");
                } else {
                    nextButton.setText("NEXT");
                }

                updateTimerText();
            }
        };
        offerViewerHandler.postDelayed(countdownTask, 1000);
    }

    private void updateTimerText() {
        Utils.assertRunningOnMainThread();
        StringBuilder stringBuilder = new StringBuilder();
        // Seconds are split into h, m and s. Example: 3725 gives 5 seconds, 62 minutes taken
        // modulo 60 to 2, and 1 hour. "%2d" pads minutes with a space, so that shows "1: 2:05",
        // and 125 shows "2:05".
        int seconds = remainingVisitSeconds % 60;
        int minutes = ((remainingVisitSeconds - seconds) / 60) % 60;
        int hours = (((remainingVisitSeconds - seconds) / 60) - minutes) / 60;

        if (hours > 0) {
            stringBuilder.append(String.format(Locale.US, "%d:%2d:%02d", hours, minutes, seconds));
        } else {
            stringBuilder.append(String.format(Locale.US, "%d:%02d", minutes, seconds));
        }

        timerText.setText(stringBuilder.toString());
    }

    /**
     * Callback used to receive responses to the tracking webview impression call.
     * Failures are only logged.
     */
    static final class ImpressionCallback implements Callback {
        final DraraTixWebTrafficViewController controller;

        ImpressionCallback(DraraTixWebTrafficViewController controller) {
            this.controller = controller;
        }


        /**
         * Closing the response without reading the body releases its connection back to OkHttp.
         */
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Only release the response.
            response.close();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            DraraTixLog.e("Error sending tracking webview impression.", e);
        }
    }
}
