package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratix.android.sdk.api.data.ImmutableList;
import com.draratix.android.sdk.api.data.WebTrafficObject;
import com.draratix.android.sdk.graphics.BitmapDrawables;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.Utils;

import java.util.Locale;

/**
 * Activity for showing off DraraTix's web traffic urls
 *
 */
public class DraraTixWebTrafficActivity extends Activity {

    /**
     * getIntent().getExtras().get(kWebTrafficObjectKey) will return the {@link com.draratix.android.sdk.api.data.WebTrafficObject} for this cycle.
     */
    public static final String kWebTrafficObjectKey     = "kWebTrafficObjectKey";
    /**
     * the key of the boolean extra that tells whether the close button is shown.
     */
    public static final String showCloseButtonKey       = "showCloseButtonKey";

    /**
     * the key to store the completion url on the intent returned when the last page is finished
     */
    public static final String COMPLETION_URL_KEY       = "COMPLETION_URL_KEY";

    WebTrafficObject trafficObject;
    /**
     * the url for this presentation's view
     */
    String currentUrl = "";
    /**
     * the index of the current page being shown
     */
    int currentPage;
    /**
     * the view that represents the web page
     */
    WebView webView;
    /**
     * a view that holds this activity's views
     */
    private LinearLayout webContainer;

    private RelativeLayout hiddenLayout;
    private CustomViewChromeClient chromeClient;


    private ImageView closeButton;
    private RelativeLayout.LayoutParams fullScreenParams;
    private RelativeLayout rootLayout;
    private RelativeLayout loadingContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private Runnable pageTimeoutRunnable;
    private Runnable countdownRunnable;


    /**
     * Holds a {@link TextView} at the top that displays the current page compared to the total number of pages <br>
     * eg "1 of 5"
     */
    private TextView pageCounterText;

    /**
     * Holds a {@link TextView} that displays the current timer for the current page<br>
     * eg "0:11" and "1:10"
     */
    private TextView timerText;

    /**
     * Holds a {@link Button} that allows the user to jump to the next page or to finish the traffic obj<br>
     * when the current page hasn't finished loading, the text will say "LOADING...", otherwise it says "NEXT",
     * or "FINISH" on the last URL so the user can exit the activity
     */
    private Button nextButton;

    /**
     * The number of seconds left before the user may move on to the next web traffic page.
     */
    private int remainingSeconds;

    private boolean paused;

    /**
     * there are some pages that will send the user from one web page to another.
     * for example, if a user clicks a link that goes to a mobile site, a 2nd instance of {@link
     * android.webkit.WebView} will appear, pushing the original off the view and leaving it in a "background" state
     */
    private WebView backStackWebView;
    private int backStepOffset; // Negative value

    private boolean showCloseButton;
    boolean pageFinished;
    private boolean countdownStarted;

    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(getMainLooper());

        trafficObject = (WebTrafficObject) getIntent().getExtras().get(kWebTrafficObjectKey);
        if (trafficObject == null) {
            Toast.makeText(this, "Error with displaying offer.", Toast.LENGTH_LONG).show();
            DraraTixLog.e("Error with displaying offer.");
            ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "WebTrafficObject is null.", DraraTixLog.getLoggedMessages());
            // Result code 2 marks a cancel or error and 1 marks completion with the completion
            // url.
            finishWithResult(2, null);
            return;
        }

        // A restored activity is cancelled rather than rebuilt, so no page or countdown state has
        // to survive recreation.
        if (savedInstanceState != null) {
            //sometimes android restores the activity, so pass back cancelled
            DraraTixLog.d("Cancelling offer because activity was destroyed.");
            finishWithResult(2, null);
            return;
        }

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Utils.assertRunningOnMainThread();
        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        fullScreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);


        webContainer = new LinearLayout(this);
        webContainer.setOrientation(LinearLayout.VERTICAL);
        webContainer.setBackgroundColor(Color.BLACK);


        RelativeLayout topBar = new RelativeLayout(this);
        topBar.setId(1);
        topBar.setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams xClickParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        xClickParams.addRule(RelativeLayout.CENTER_VERTICAL);
        xClickParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        xClickParams.setMargins(DraraTixViewUtilities.convertDpToPixel(10, this), 0, 0,0);

        RelativeLayout.LayoutParams closeButtonParams = xClickParams;

        // pick the close button bitmap that matches the screen density
        Utils.assertRunningOnMainThread();
        float density = getResources().getDisplayMetrics().density;
        Bitmap closeButtonBitmap;
        // Densities between 0.75 and 1.0 fall through to the final branch.
        if (density == 0.75f) {
            closeButtonBitmap = BitmapDrawables.X_CLOSE_MDPI.getBitmap();
            DraraTixLog.d("LDPI");
        }
        else if (density >= 1.0f && density < 1.5f) {
            closeButtonBitmap = BitmapDrawables.X_CLOSE_MDPI.getBitmap();
            DraraTixLog.d("MDPI");
        }
        else if (density == 1.5f) {
            closeButtonBitmap = BitmapDrawables.X_CLOSE_HDPI.getBitmap();
            DraraTixLog.d("HDPI");
        }
        else if (density > 1.5f && density <= 2.0f) {
            closeButtonBitmap = BitmapDrawables.X_CLOSE_XHDPI.getBitmap();
            DraraTixLog.d("XHDPI");
        }
        else if (density > 2.0f && density <= 3.0f) {
            closeButtonBitmap = BitmapDrawables.X_CLOSE_XXHDPI.getBitmap();
            DraraTixLog.d("XXHDPI");
        }
        else {
            closeButtonBitmap = BitmapDrawables.X_CLOSE_XXXHDPI.getBitmap();
            DraraTixLog.d("XXXHDPI");
        }

        closeButton = new ImageView(this);
        closeButton.setId(2);
        closeButton.setImageBitmap(closeButtonBitmap);
        closeButton.setPadding(DraraTixViewUtilities.convertDpToPixel(4, this),DraraTixViewUtilities.convertDpToPixel(4, this),DraraTixViewUtilities.convertDpToPixel(4, this),DraraTixViewUtilities.convertDpToPixel(4, this));
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setAdjustViewBounds(true);

        topBar.addView(closeButton, closeButtonParams);


        LinearLayout counterLayout = new LinearLayout(this);
        LinearLayout.LayoutParams counterParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        counterParams.gravity = Gravity.CENTER;

        pageCounterText = new TextView(this);
        pageCounterText.setId(3);
        // Placeholder text replaced by loadPage before the first page shows.
        pageCounterText.setText("1 of 20");
        pageCounterText.setTextColor(Color.WHITE);
        pageCounterText.setGravity(Gravity.CENTER);
        pageCounterText.setTextSize(17);
        counterLayout.addView(pageCounterText, counterParams);


        LinearLayout.LayoutParams timerTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        timerTextParams.gravity = Gravity.CENTER;
        timerTextParams.setMargins(DraraTixViewUtilities.convertDpToPixel(20, this), 0, 0, 0);
        timerText = new TextView(this);
        timerText.setId(4);
        timerText.setText("10:00");
        timerText.setTextColor(Color.WHITE);
        timerText.setGravity(Gravity.CENTER);
        timerText.setTextSize(17);
        counterLayout.addView(timerText, timerTextParams);

        RelativeLayout.LayoutParams counterLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        counterLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        counterLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topBar.addView(counterLayout, counterLayoutParams);


        int buttonWidth = DraraTixViewUtilities.convertDpToPixel(85, this);
        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(buttonWidth,RelativeLayout.LayoutParams.MATCH_PARENT);
        nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextParams.setMargins(0, DraraTixViewUtilities.convertDpToPixel(10, this), DraraTixViewUtilities.convertDpToPixel(6, this), DraraTixViewUtilities.convertDpToPixel(10, this));

        nextButton = new Button(this);
        nextButton.setId(5);

        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{-android.R.attr.state_enabled}, BitmapDrawables.GRAY_BUTTON.getBitmapDrawable(this));
        bg.addState(new int[]{android.R.attr.state_pressed}, BitmapDrawables.GRAY_BUTTON.getBitmapDrawable(this));
        bg.addState(new int[]{}, BitmapDrawables.GREEN_BUTTON.getBitmapDrawable(this));
        nextButton.setBackground(bg);

        nextButton.setTextSize(12);
        nextButton.setText("NEXT");
        nextButton.setSingleLine(true);
        nextButton.setTextColor(Color.BLACK);
        nextButton.setPadding(0,0,0,0);
        topBar.addView(nextButton, nextParams);


        int topBarSize = DraraTixViewUtilities.convertDpToPixel(45, this);
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,topBarSize);
        webContainer.addView(topBar, 0, topBarParams);


        webView = new WebView(this);
        webView.setId(6);
        webView.setBackgroundColor(Color.BLACK);
        webContainer.addView(webView, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        hiddenLayout = new RelativeLayout(this);
        hiddenLayout.setId(7);
        hiddenLayout.setVisibility(View.INVISIBLE);
        hiddenLayout.setBackgroundColor(Color.BLACK);
        // Added before the web container, so the container draws on top until a custom view makes
        // it invisible.
        rootLayout.addView(hiddenLayout, fullScreenParams);


        // Attach all views to this main activity
        rootLayout.addView(webContainer, fullScreenParams);
        setContentView(rootLayout, fullScreenParams);


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last url the button completes the offer; otherwise it moves to the next
                // page.
                if (currentPage == trafficObject.getUrls().size() -1) {
                    // at last page
                    Intent results = new Intent();
                    results.putExtra(COMPLETION_URL_KEY, trafficObject.getCompletionUrl());
                    finishWithResult(1, results);
                }else {
                    // there are more pages to show
                    ++currentPage;
                    // Cleared so loadPage resets remainingSeconds to the minimum visit time.
                    countdownStarted = false;
                    loadPage(currentPage);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(2, null);
            }
        });

        closeButton.setTag("closeButton");


        // Defaults to showing the close button when the extra is absent.
        showCloseButton = getIntent().getExtras().getBoolean(showCloseButtonKey, true);
        if (showCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
        }
        else {
            closeButton.setVisibility(View.GONE);
        }

        //set up the webview
        Utils.assertRunningOnMainThread();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportMultipleWindows(true);

        // Lets https pages load some http content on API 21 and later.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // Lets page videos autoplay without a tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        //interface to allow public webpage to tell us they've finished playing the video
        webView.addJavascriptInterface(new DraraTixAndroidWebTrafficJavascriptInterface(), "DraraTixAndroidWebTrafficJavascriptInterface");

        webView.setWebViewClient(new WebTrafficWebViewClient(this));


        Utils.assertRunningOnMainThread();
        //create simple "loading" view. the other views are hidden at this point so None/Empty works ok here
        loadingContainer = new RelativeLayout(this);
        loadingContainer.setBackgroundColor(Color.BLACK);
        ProgressBar loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(loadingBar, loadingParams);

        //create the custom chrome client. give it all the views that it needs
        chromeClient = new CustomViewChromeClient(hiddenLayout, webContainer, loadingContainer, webView);
        webView.setWebChromeClient(chromeClient);

        //once we're fully built. load and kick off the first page
        loadPage(currentPage);

    }


    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        paused = false;
        // stopCountdown in onPause drops every pending callback, including the page timeout, so
        // resuming must either restart the countdown or post the timeout again.
        if (countdownStarted) {
            startCountdown();
        }
        else {
            // Start a timer for max load time.  If page doesn't finish before max timer, go ahead and launch countdown.
            if (pageTimeoutRunnable != null) {
                // Seconds to milliseconds, for example 30 becomes 30000.
                final int millis = trafficObject.getMaximumPageLoadWaitTimeInSeconds() * 1000;
                handler.postDelayed(pageTimeoutRunnable, millis);
            }
        }
    }

    @Override
    public void onPause() {
        webView.onPause();
        stopCountdown();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Closes any full screen video when the activity leaves the screen.
        chromeClient.onHideCustomView();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The web view is detached before being destroyed and then nulled, so late callbacks can
        // see it is gone.
        if (webContainer != null && webView != null) {
            webContainer.removeView(webView);
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }


    /**
     * Finish this activity with the given resultCode. Note this uses Utils.assertRunningOnMainThread()!
     */
    private void finishWithResult(int resultcode, Intent data) {
        Utils.assertRunningOnMainThread();
        setResult(resultcode, data);
        finish();
    }

    /**
     * swaps the two views within the container, keeping the position of the old one
     */
    private void swapWebView(WebView oldWebView, WebView newWebView) {
        int position = webContainer.indexOfChild(oldWebView);
        webContainer.removeView(oldWebView);
        webContainer.addView(newWebView, position, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * implements device back key.  If back key is pressed, then we don't want the WebView to cancel out of this window
     * if there is a previous web page, we will "go back" in that
     * other wise do nothing
     */
    @Override
    public void onBackPressed() {
        //hide the custom view if it's active first
        Utils.assertRunningOnMainThread();
        // A full screen video is closed first, before any page navigation.
        if (chromeClient.customViewShowing) {
            chromeClient.onHideCustomView();
            return;
        }

        //no custom view, check the back stack for other webviews
        if (backStackWebView != null) {
            popBackStack();
            return;
        }

        //no back stack, just use the webviews stack
        if (webView.canGoBackOrForward(backStepOffset)) {
            webView.goBack();
        }
        else {
            //if we get here, the user has clicked back on the first page, treat this as a cancellation
            if (showCloseButton) {
                finishWithResult(2, null);
            }
        }
    }

    private void popBackStack() {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("popWebViewFromBackStack");
        //do we have a background?
        if (backStackWebView == null) {
            return;
        }

        //yes, do we have a back stack?
        if (backStackWebView.canGoBack()) {
            //yes, go back
            DraraTixLog.d(" - and going back");
            backStackWebView.goBack();
            return;
        }
        else {
            //nope, hide and show primary
            DraraTixLog.d(" - hiding and showing primary");
            // The primary web view goes back into the same child slot the popup held, below the
            // top bar.
            swapWebView(backStackWebView, webView);
            backStackWebView.destroy();
            backStackWebView = null;

            //re show the progress just incase
            chromeClient.onProgressChanged(webView, webView.getProgress());
        }


    }

    /**
     * acquire the number that represents the number of times "canGoBackOrForward" returns true
     * @return the offset to step BACK by (so will return a negative number, or 0)
     */
    private int computeBackStepOffset() {
        Utils.assertRunningOnMainThread();
        // Counts down from 0 until the view can no longer move that far; the result is one past
        // the oldest reachable entry, so 0 only when even offset 0 fails.
        int offset = 0;
        while (webView.canGoBackOrForward(offset)) {
            --offset;
        }
        return offset;
    }

    /**
     * load the page at the given index, configuring state and timers
     * @param index the index to load from urls. note that that call here MUST be between 0 and urls.size()-1
     */
    private void loadPage (int index) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.v("Open Next Page: " + String.valueOf(index));

        WebTrafficObject.WebTrafficURL wtUrl = (WebTrafficObject.WebTrafficURL) trafficObject.getUrls().get(index);
        currentUrl = wtUrl.getUrl();

        // The history stack holds pages from earlier traffic urls, so the back key may only step
        // back while the offset stays above this one. Example: three entries reachable (offsets 0,
        // -1, -2) gives -3, minus 1 is -4 before the new page adds its own entry.
        backStepOffset = computeBackStepOffset() - 1;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.clearCache(true);
        }

        //load the new page
        webView.loadUrl(currentUrl);
        webView.requestFocus();

        pageFinished = false;

        // Kick off a timer for pages that don't finish loading
        if (pageTimeoutRunnable != null) {
            handler.removeCallbacks(pageTimeoutRunnable);
        }
        pageTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared first so onResume does not post this runnable again once it has fired.
                pageTimeoutRunnable = null;
                startCountdown();
            }
        };

        // If the page never reports finishing, the countdown still starts once the maximum load
        // wait passes, so the user is never stuck.
        handler.postDelayed(pageTimeoutRunnable, trafficObject.getMaximumPageLoadWaitTimeInSeconds() * 1000);


        //update pages visited
        Utils.assertRunningOnMainThread();
        pageCounterText.setText(String.valueOf(currentPage + 1) +
                " of " +
                String.valueOf(trafficObject.getUrls().size()));

        // Mark the button as "loading"
        nextButton.setText("LOADING...");

        // When a countdown was already running, remainingSeconds is carried into the new page
        // instead of being reset to the minimum visit time.
        if (!countdownStarted) {
            // Set the remaining time to the minimum visit time; a running countdown keeps its remaining seconds
            remainingSeconds = trafficObject.getMinimumVisitTimeInSeconds();
        }

        // The button stays disabled until the countdown reaches zero; a minimum visit time of 0 or
        // less enables it at once.
        nextButton.setEnabled(remainingSeconds <= 0);

        // Cleared after the check above so the next page's countdown can start fresh once the page
        // finishes or the load timeout fires.
        countdownStarted = false;

        updateTimerText();

        ApiHelper.getInstance().sendTrackWebViewImpression(currentUrl, trafficObject.getViewingId());

    }

    private void updateTimerText() {
        Utils.assertRunningOnMainThread();

        StringBuilder text = new StringBuilder();

        // Splits seconds into hours, minutes and seconds. Example: 3725 gives 1:02:05, and 125
        // gives 2:05.
        int totalSeconds = remainingSeconds;
        int seconds = totalSeconds % 60;
        totalSeconds = (totalSeconds - seconds) / 60;
        int minutes = totalSeconds % 60;
        totalSeconds = (totalSeconds - minutes) /60;
        int hours = totalSeconds;

        if (hours > 0) {
            text.append(String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds));
        }
        else {
            text.append(String.format(Locale.US, "%d:%02d", minutes, seconds));
        }

        timerText.setText(text.toString());

    }

    final void startCountdown() {
        Utils.assertRunningOnMainThread();
        // Only one tick chain runs at a time; nothing starts while paused or when no time remains.
        if (countdownRunnable == null && remainingSeconds > 0 && !paused) {
            countdownStarted = true;

            countdownRunnable = new Runnable() {
                @Override
                public void run() {

                    // One tick per second; at zero the chain stops and the runnable is cleared so
                    // a later startCountdown can build a new one.
                    remainingSeconds--;
                    // Check if there are more ticks to go.
                    if (remainingSeconds <= 0) {
                        DraraTixLog.d("CountDownTimer fired!");
                        // if we're complete, enable the next button
                        nextButton.setEnabled(true);
                        countdownStarted = false;
                        countdownRunnable = null;
                    }
                    else {
                        // Posts the same runnable again, so the chain keeps running until
                        // remainingSeconds reaches zero or stopCountdown clears it.
                        handler.postDelayed(countdownRunnable, 1000);
                    }

                    Utils.assertRunningOnMainThread();
                    // Check if we are displaying the "FINISH" message
                    if (currentPage == trafficObject.getUrls().size() -1) {
                        nextButton.setText("FINISH");
                    }
                    else {
                        nextButton.setText("NEXT");
                    }

                    updateTimerText();
                }
            };

            handler.postDelayed(countdownRunnable, 1000);
        }

    }

    final void stopCountdown() {
        Utils.assertRunningOnMainThread();
        // Removes every callback on this handler, not only the countdown tick, so a pending page
        // timeout or custom-view reveal is dropped as well.
        handler.removeCallbacksAndMessages(null);
        countdownRunnable = null;
        paused = true;
    }

    static void startCountdownOnFirstPageFinish(DraraTixWebTrafficActivity activity) {
        Utils.assertRunningOnMainThread();
        // Guards against a second finish callback for the same page starting the countdown twice.
        if (!activity.pageFinished) {
            activity.pageFinished = true;
            activity.startCountdown();
        }
    }

    static void runOnPageLoadScripts(DraraTixWebTrafficActivity activity) {
        Utils.assertRunningOnMainThread();
        ImmutableList onPageLoadJS = ((WebTrafficObject.WebTrafficURL) activity.trafficObject.getUrls().get(activity.currentPage))
                .getOnPageLoadJS();
        DraraTixLog.d("Executing JavaScript");
        for (String script : (ImmutableList<String>) onPageLoadJS) {
            // The web view is set to null in onDestroy, so scripts are skipped once the activity
            // is torn down.
            if (activity.webView != null) {
                activity.webView.loadUrl("javascript:" + script);
            }
        }
    }

    static void showNetworkErrorDialog(DraraTixWebTrafficActivity activity) {
        Utils.assertRunningOnMainThread();
        String networkErrorMsg = Utils.getActivityNetworkErrorMsg(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(networkErrorMsg)
                .setNegativeButton("Ok", new NetworkErrorDismissListener(activity)).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public class DraraTixAndroidWebTrafficJavascriptInterface {
        public DraraTixAndroidWebTrafficJavascriptInterface() {
            // nothing needed for now
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void notifyVideoEnd() {
            // This is called in the background by the HTML5 script. access on other thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    chromeClient.onHideCustomView();
                }
            });
        }
    }

    private final class CustomViewChromeClient extends WebChromeClient {

        private ViewGroup hiddenLayout;
        private View parent;
        private View loadingView;

        boolean customViewShowing = false;

        private FrameLayout customView;
        private WebView videoWebView;

        public CustomViewChromeClient (
                ViewGroup hiddenLayout,
                View parent,
                View loadingView,
                WebView videoWebView
        ) {
            Utils.assertRunningOnMainThread();
            this.hiddenLayout = hiddenLayout;
            this.parent = parent;
            this.loadingView = loadingView;
            this.videoWebView = videoWebView;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Utils.assertRunningOnMainThread();
            FrameLayout frame = (FrameLayout) view;
            customViewShowing = true;
            customView = frame;

            customViewCallback = callback;

            parent.setVisibility(View.INVISIBLE);

            hiddenLayout.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            // The hidden layout is shown 300 ms after the custom view is added, while the web
            // container is already invisible.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hiddenLayout.setVisibility(View.VISIBLE);
                }
            }, 300);
        }

        @Override
        public void onHideCustomView() {
            Utils.assertRunningOnMainThread();
            //called when java script wants to hide a video OR when user hits "back key"
            if (customViewShowing) {
                hiddenLayout.setVisibility(View.INVISIBLE);
                hiddenLayout.removeView(customView);
                parent.setVisibility(View.VISIBLE);

                // onCustomViewHidden is called only for callbacks whose class name lacks
                // ".chromium."; those are just released here.
                if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
                    customViewCallback.onCustomViewHidden();
                }
                customViewCallback = null;
                customViewShowing = false;
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            Utils.assertRunningOnMainThread();

            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                return loadingView;
            }
            else {
                return super.getVideoLoadingProgressView();
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

            WebView newWebView = new WebView(view.getContext());
            // The new window becomes the back stack view; the back key pops it before navigating
            // the primary web view.
            backStackWebView = newWebView;
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setDomStorageEnabled(true);


            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished (WebView view, String url) {
                    // Checked for null because the popup may have been popped before its page
                    // finished.
                    if (backStackWebView != null) {
                        backStackWebView.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Utils.assertRunningOnMainThread();
                    // Parse the url
                    Uri uri = Uri.parse(url);

                    //if the url starts with any of the keywords, open an activity of that type
                    if (url.startsWith("tel:")
                            ||  url.startsWith("voicemail:")
                            ||  url.startsWith("sms:")
                            ||  url.startsWith("mailto:")
                            ||  url.startsWith("geo:")
                            ||  url.startsWith("google.streetview:")
                            ||  url.startsWith("market:")
                            ||  "www.youtube.com".equalsIgnoreCase(uri.getHost())){

                        // Load new Activity
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK opens the external app in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        }
                        catch (ActivityNotFoundException e){
                            DraraTixViewUtilities.showProblemToast(DraraTixWebTrafficActivity.this, "Could not find Activity to display.");
                            DraraTixLog.e("Could not find Activity to display.", e);
                        }

                        // The popup was only a carrier for this url, so it is removed right after
                        // the external app is launched.
                        popBackStack();

                        // the url was handled here, so the web view doesn't load it
                        return true;
                    }
                    else {
                        // let the web view load the url
                        return false;
                    }
                }
            });
            // Stays hidden until its first page finishes, so schemes handed to other apps never
            // flash an empty view.
            newWebView.setVisibility(View.GONE);
            swapWebView(webView, newWebView);
            // The new view must be handed back through the transport before the message is sent,
            // so WebView loads the popup into it.
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }
    }


    /**
     * WebView callbacks for the web traffic activity; load errors stop the countdown.
     */
    static final class WebTrafficWebViewClient extends WebViewClient {
        final DraraTixWebTrafficActivity activity;

        WebTrafficWebViewClient(DraraTixWebTrafficActivity activity) {
            this.activity = activity;
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            DraraTixLog.d("onPageStarted");
        }

        public final void onPageFinished(WebView view, String url) {
            Utils.assertRunningOnMainThread();
            DraraTixLog.d("onPageFinished");
            // Matches the finished page against the activity's current URL ignoring case; a null url
            // here would throw.
            if (url.equalsIgnoreCase(this.activity.currentUrl)) {
                DraraTixWebTrafficActivity.startCountdownOnFirstPageFinish(this.activity);
            }
            // Runs on every finished page, including ones that do not match the current URL.
            DraraTixWebTrafficActivity.runOnPageLoadScripts(this.activity);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Utils.assertRunningOnMainThread();
            DraraTixLog.e(description);
            // Skips countdown and error handling once the activity is finishing, so a late error
            // callback does nothing.
            if (!this.activity.isFinishing()) {
                this.activity.stopCountdown();
                DraraTixWebTrafficActivity.showNetworkErrorDialog(this.activity);
            }
        }
    }

    static final class NetworkErrorDismissListener implements DialogInterface.OnClickListener {
        final DraraTixWebTrafficActivity activity;

        NetworkErrorDismissListener(DraraTixWebTrafficActivity activity) {
            this.activity = activity;
        }

        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Dismisses the dialog first, then hands the activity code 2 with no extra data.
            this.activity.finishWithResult(2, null);
        }
    }
}
