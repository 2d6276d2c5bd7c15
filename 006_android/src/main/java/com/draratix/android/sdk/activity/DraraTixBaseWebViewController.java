/*
 * Runs an offer inside a full-screen WebView and reacts to what the page reports. onCreate checks
 * the helper singletons, applies the offer's orientation, builds the stacked views, wires the
 * chrome client, web client and JavaScript interface, and then either restores a saved payout
 * state or POSTs the catalog frame under a page-ready timer. Web client callbacks, the handler
 * timeout and the nested Runnable tasks all update shared flags (pageReady, payoutComplete,
 * closeAllowed, quitRequested) and the recovery and thank-you URLs. Those flags decide back-press
 * handling, resume behaviour and what saveState writes. Page-load, SSL, JavaScript and timeout
 * failures all end in showNetworkErrorDialog.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.api.data.UiComponents;
import com.draratix.android.sdk.api.data.WebTrafficObject;
import com.draratix.android.sdk.graphics.DraraTixWebViewWithClosableNavBar;
import com.draratix.android.sdk.utility.DetachableClickListener;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.draratix.android.sdk.utility.SizeConstraint;
import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Holds the offer's WebView state and serves as the OfferViewerHandler listener, so the handler's
 * timeout and closable-web-view callbacks arrive here.
 */
public abstract class DraraTixBaseWebViewController extends DraraTixBaseViewController implements OfferViewerHandler.OfferViewerHandlerListener {

    /**
     * Notified from the web client listener once a page finishes, unless a network error dialog
     * exists; the flag passed from there is always false.
     */
    interface PageFinishedListener {
        void handleOnPageFinished(String str, boolean fromErrorPage);
    }
    /**
     * Receives the parsed object from WebTrafficOfferTask and is handed to the chrome client when
     * onCreate builds it.
     */
    interface OfferWebListener {
        void loadWebTrafficOffer(WebTrafficObject webTrafficObject);
        void handleOnProgressChanged(WebView view, int progress);
    }

    /**
     * Set from the web traffic object's completionUrl, saved across recreation, and loaded on
     * restore when payout is complete and no recovery URL was saved.
     */
    String thankYouUrl;
    /**
     * Set only by CloseAllowedTask; once true, back press finishes the offer without the exit
     * dialog.
     */
    boolean closeAllowed;
    /**
     * Set by PageReadyTask; onResume tells the page that navigation closed only after this is
     * true.
     */
    boolean pageReady;
    /**
     * Set when the user quits from the exit dialog so a later WebTrafficOfferTask does nothing.
     */
    boolean quitRequested;
    /**
     * Page-ready timeout in milliseconds, derived from the offer's timeout in seconds.
     */
    final int pageReadyTimeoutMs;
    /**
     * Last URL passed to RecoveryUrlTask; on restore after payout it decides which page is
     * reloaded.
     */
    String recoveryUrl;
    final ApiHelper apiHelper;
    final Offer offer;
    DraraTixWebView webView;
    ProgressBar loadingSpinner;
    ImageView loadingImage;
    RelativeLayout loadingLayout;
    RelativeLayout webViewContainer;
    AlertDialog exitDialog;
    private RelativeLayout overlay;
    /**
     * Once this is non-null, the page-finished callback stops hiding the loading layer and stops
     * notifying pageFinishedListener.
     */
    AlertDialog networkErrorDialog;
    final OfferViewerHandler offerViewerHandler;
    final OfferJSInterface jsInterface;
    /**
     * onCreate passes the current reference into the chrome client, so a listener assigned after
     * onCreate reaches only WebTrafficOfferTask, not the chrome client.
     */
    OfferWebListener webTrafficListener;
    PageFinishedListener pageFinishedListener;
    private DraraTixWebViewClient webViewClient;
    DraraTixWebChromeClient chromeClient;
    boolean showCloseButton;
    /**
     * Non-null only when the activity is being recreated; it switches onCreate into the restore
     * branch.
     */
    Bundle savedState;

    DraraTixBaseWebViewController(Activity activity, Bundle savedInstanceState, Offer offer, ViewControllerListener viewControllerListener, ApiHelper apiHelper, DraraTixWebView webView, OfferViewerHandler offerViewerHandler, OfferJSInterface offerJSInterface, DraraTixWebViewClient webViewClient) {
        super(activity, viewControllerListener);
        // Seconds become milliseconds, e.g. an offerInitiationTimeout of 15 gives 15000.
        this.pageReadyTimeoutMs = offer.offerInitiationTimeout * 1000;
        this.offerViewerHandler = offerViewerHandler;
        this.showCloseButton = offer.showCloseButton;
        this.offer = offer;
        this.apiHelper = apiHelper;
        this.webView = webView;
        this.jsInterface = offerJSInterface;
        savedState = savedInstanceState;
        this.webViewClient = webViewClient;
    }

    /**
     * The three keys must match the ones onCreate reads back, or a recreated activity loses its
     * payout state and finishes the offer.
     */
    @Override
    final void saveState(Bundle outState) {
        outState.putBoolean("payout_complete", payoutComplete);
        outState.putString("recovery_url", recoveryUrl);
        outState.putString("thank_you_url", thankYouUrl);
    }

    @Override
    void onCreate() {
        super.onCreate();
        // Either missing singleton finishes the offer before any view, client or listener is set
        // up.
        if (DraraTixHelper.getInstance() == null) {
            DraraTixLog.w("DraraTixHelper instance is null when creating DraraTixOfferViewerActivity. Cancelling offer.");
            finishOffer();
            return;
        }
        if (DependencyHolder.getInstance().getDraraTixOfferHolder() == null) {
            DraraTixLog.w("DraraTixOfferHolder instance is null when creating DraraTixOfferViewerActivity. Cancelling offer.");
            finishOffer();
            return;
        }
        Utils.assertRunningOnMainThread();
        String allowedOrientation = offer.allowedOrientation;
        // Only the exact strings "portrait" and "landscape" lock orientation; null or any other
        // value leaves it unchanged.
        if (allowedOrientation != null) {
            switch (allowedOrientation) {
                case "portrait":
                    viewControllerListener.onSetRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case "landscape":
                    viewControllerListener.onSetRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    break;
            }
        }
        // Must run before the chrome client is built, because overlay and webViewContainer are
        // created there and are passed to its constructor.
        setupViews();
        Utils.assertRunningOnMainThread();
        webView.initializeWebViewSettings(activity);
        // Mixed-content mode only exists from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Black layer with a centered spinner, handed to the chrome client
        Utils.assertRunningOnMainThread();
        RelativeLayout progressOverlay = new RelativeLayout(activity);
        progressOverlay.setBackgroundColor(Color.BLACK);
        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressOverlay.addView(progressBar, progressParams);
        chromeClient =
                new DraraTixWebChromeClient(
                        overlay,
                        webViewContainer,
                        progressOverlay,
                        offerViewerHandler,
                        webTrafficListener, this);

        webView.setWebChromeClient(chromeClient);
        webViewClient.setDraraTixWebViewClientListener(
                new DraraTixWebViewClient.DraraTixWebViewClientListener() {

                    @Override
                    public void onWebViewClientPageFinished(WebView view, String url) {
                        Utils.assertRunningOnMainThread();
                        DraraTixLog.d("setupWebView - onPageFinished for url - " + url);

                        // A page finishing after payout counts as ready, so the pending page-ready
                        // timer is stopped.
                        if (payoutComplete) {
                            offerViewerHandler.finishPageReadyTimeout();
                        }

                        // showNetworkErrorDialog loads about:blank, and that page also finishes
                        // here; this guard keeps it from hiding the loader or reaching
                        // pageFinishedListener.
                        if (networkErrorDialog != null) {
                            return;
                        }
                        if ((loadingLayout != null)
                                && (loadingLayout.getVisibility() == View.VISIBLE)) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                        if (pageFinishedListener != null) {
                            pageFinishedListener.handleOnPageFinished(url, false);
                        }
                    }
                    @Override
                    public void onWebViewClientReceivedError(WebView view, int errorCode, String description, String url) {
                        DraraTixLog.e("onReceivedError called with description - " + description + " for url - " + url);
                        showNetworkErrorDialog(activity);
                    }
                    @Override
                    public void onWebViewClientReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Cancelling the handler stops the load instead of proceeding past the
                        // certificate error, then the error dialog is shown.
                        if (handler != null) {
                            handler.cancel();
                        }
                        Utils.assertRunningOnMainThread();
                        if (error != null) {
                            DraraTixLog.d("onReceivedSslError called with error - " + error.toString());
                        }
                        showNetworkErrorDialog(activity);
                    }
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        startNewActivityIfApplicable(view, url, false);
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return startNewActivityIfApplicable(view, url, false);
                    }
                });
        webView.setWebViewClient(webViewClient);
        Utils.assertRunningOnMainThread();
        // JavaScript events from the page reach this controller through the closure, which the
        // nested tasks below read as parent.controller.
        this.jsInterface.setOnJSEventListener(new DraraTixBaseWebViewControllerClosure3(this));
        offerViewerHandler.setOfferViewerHandlerListener(this);

        // Every branch of the restore path returns, so the JavaScript interface attached at the
        // end of onCreate is not re-added and the catalog frame is posted only through the
        // recovery branch.
        if (savedState != null) {
            payoutComplete = savedState.getBoolean("payout_complete");
            recoveryUrl = savedState.getString("recovery_url");
            thankYouUrl = savedState.getString("thank_you_url");
            if (payoutComplete) {
                if (recoveryUrl != null) {
                    // A recovery URL containing "?" is loaded as is. Otherwise it is split on "&"
                    // and its first piece dropped, e.g. "a&b=1&c=2" becomes
                    // catalogFrameUrl?b=1&c=2.
                    if (recoveryUrl.contains("?")) {
                        DraraTixLog.d("loading recovery url");
                        webView.loadUrl(recoveryUrl);
                    } else {
                        List<String> queryParams = new ArrayList<>(Arrays.asList(recoveryUrl.split("&")));
                        queryParams.remove(0);
                        loadCatalogFrame(queryParams);
                    }
                    return;
                }
                if (thankYouUrl != null) {
                    DraraTixLog.d("loading thank you url");
                    webView.loadUrl(thankYouUrl);
                    return;
                } else {
                    // Payout complete with neither URL saved is reported, then falls through to
                    // finishOffer.
                    apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "thank you url cannot be null, when payout is complete.", 4);
                }
            }
            // Reached when no payout had completed before recreation, so the offer is not resumed.
            finishOffer();
            return;
        } else {
            Utils.assertRunningOnMainThread();
            OffersAvailableResponse offersAvailableResponse = DependencyHolder.getInstance().getDraraTixOfferHolder().getCurrentOffers();
            // Without a loading screen the image is hidden and only the spinner shows until the
            // page finishes.
            if (offersAvailableResponse == null || !offersAvailableResponse.hasLoadingScreen) {
                loadingImage.setVisibility(View.GONE);
            } else {
                final UiComponents.WebLoadingScreen webLoadingScreen = offersAvailableResponse.uiComponents.webLoadingScreen;
                // The image is sized for the display width, and the view changes are posted
                // through offerViewerHandler rather than made inside the load callback.
                DraraTixViewUtilities.fetchAppropriateImageForSize(webLoadingScreen.webLoadingScreenImage,
                        SizeConstraint.forWidth(DraraTixViewUtilities.displayWidth(activity)), new ImageCacheManager.OnImageLoadedListener() {
                            @Override
                            public void onImageLoaded(String url, Object object) {
                                final Image image = (Image) object;
                                offerViewerHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingSpinner.setVisibility(View.GONE);
                                        // The spinner is hidden only once the image is ready, and
                                        // the drawable is built from the bitmap already in the
                                        // image cache.
                                        Drawable drawable = DraraTixViewUtilities.createSpriteSheetDrawable(image, ViewGroup.LayoutParams.MATCH_PARENT, ImageCacheManager.getInstance().getBitmapFromCache(image.url));
                                        loadingImage.setBackground(drawable);
                                    }
                                });
                            }

                            @Override
                            public void onLoadFailure(String url, Object object) {
                                DraraTixLog.e("failed to download image. url: " + url);
                            }
                        });
                // The same opaque colour fills both the image and its layout, so no gap shows
                // around an image that does not fill the screen.
                if (webLoadingScreen.webLoadingBackgroundColorString != null) {
                    loadingImage.setBackgroundColor(DraraTixViewUtilities.getColor(1.0F, webLoadingScreen.webLoadingBackgroundColorString));
                    loadingLayout.setBackgroundColor(DraraTixViewUtilities.getColor(1.0F, webLoadingScreen.webLoadingBackgroundColorString));
                }
            }
        }
        // Reached only on a fresh start; it binds the JavaScript interface and posts the catalog
        // frame with no extra query.
        attachJavascriptInterface();
    }

    @Override
    void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();

            // While payout is still pending, the page is told that the navigation it requested has
            // closed so it can resume after the user returns.
            if (pageReady && !payoutComplete) {
                webView.loadUrl("javascript: VASTPlayer.requestedNavigationDidClose()");
            }
        }
    }

    @Override
    void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    final void hideCustomView() {
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
    }

    /**
     * Showing dialogs are dismissed, the page is blanked and the WebView is detached from its
     * parent so it is no longer part of the layout.
     */
    @Override
    void onDestroy() {
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            networkErrorDialog.dismiss();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        webView.loadUrl("about:blank");
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }

    /**
     * Back handling goes in this order: the chrome client, then an open closable web view, then
     * finishing when payout or close is allowed, then page history (never for web_traffic offers),
     * then toggling the exit dialog; otherwise the press is ignored.
     */
    @Override
    void onBackPressed() {
        if (chromeClient.onHandleBackPressed()) {
            return;
        } else if (closableWebView != null && closableWebView.getVisibility() == View.VISIBLE) {
            closableWebView.popWebViewFromBackStack(this);
        } else if (payoutComplete || closeAllowed) {
            finishOffer();
        } else if (webView.canGoBack() && !offer.type.equals("web_traffic")) {
            webView.goBack();
        } else if (showCloseButton) {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            } else {
                showExitDialog();
            }
        } else {
            DraraTixLog.d("This offer is non-closable.");
        }
    }

    /**
     * Any existing closable web view is removed first with success false, so the page is not told
     * navigation closed; the new one is stacked over the offer in webViewContainer.
     */
    @Override
    public void addNewClosableWebView() {
        if (closableWebView != null) {
            removeNewClosableWebViewAndResumeOffer(false);
        }
        closableWebView = new DraraTixWebViewWithClosableNavBar(activity, this, new WebView(activity));
        closableWebView.setId(156);
        Utils.assertRunningOnMainThread();
        webViewContainer.addView(closableWebView, containerParams);
    }

    /**
     * Only a successful close notifies the page; a failed one removes the view silently.
     */
    @Override
    public void removeNewClosableWebViewAndResumeOffer(boolean success) {
        if (closableWebView != null) {
            closableWebView.setVisibility(View.GONE);
            webViewContainer.removeView(closableWebView);
            closableWebView = null;
        }
        if (success) {
            webView.loadUrl("javascript: VASTPlayer.requestedNavigationDidClose()");
        }
    }

    /**
     * Called when the page-ready timer runs out: the failure is reported, the loader hidden, and
     * the error dialog ends the offer.
     */
    @Override
    public void onHandleMessageTimeOut() {
        apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeUnspecified, "Page load timeout. pageReady was not called.", 3);
        loadingLayout.setVisibility(View.GONE);
        showNetworkErrorDialog(activity);
    }

    /**
     * Children added to container later are drawn on top, so webViewContainer is at the bottom,
     * the loading layer covers it, and the black overlay starts invisible above both.
     */
    void setupViews() {
        Utils.assertRunningOnMainThread();
        webViewContainer = new RelativeLayout(activity);
        webViewContainer.setId(155);
        webViewContainer.setBackgroundColor(Color.BLACK);
        Utils.assertRunningOnMainThread();
        container.addView(webViewContainer, containerParams);
        webView.setId(150);
        Utils.assertRunningOnMainThread();
        webViewContainer.addView(webView, containerParams);
        loadingLayout = new RelativeLayout(activity);
        loadingLayout.setId(151);
        Utils.assertRunningOnMainThread();
        container.addView(loadingLayout, containerParams);
        loadingImage = new ImageView(activity);
        loadingImage.setId(152);
        loadingImage.setContentDescription(null);
        Utils.assertRunningOnMainThread();
        loadingLayout.addView(loadingImage, containerParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingSpinner = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        loadingSpinner.setId(153);
        loadingSpinner.setIndeterminate(true);
        loadingLayout.addView(loadingSpinner, params);

        overlay = new RelativeLayout(activity);
        overlay.setId(154);
        overlay.setVisibility(View.INVISIBLE);
        overlay.setBackgroundColor(Color.BLACK);
        Utils.assertRunningOnMainThread();
        container.addView(overlay, containerParams);
    }

    /**
     * Any earlier binding under the same name is removed before adding, then the catalog frame is
     * posted with no query parameters.
     */
    protected void attachJavascriptInterface() {
        webView.removeJavascriptInterface("AndroidOfferViewerJavascriptInterface");
        webView.addJavascriptInterface(jsInterface, "AndroidOfferViewerJavascriptInterface");
        loadCatalogFrame((List<String>) null);
    }

	/**
	 * The POST body comes from the offer id, transaction id and reward token; a non-null list is
	 * joined with "&" after "?", e.g. ["b=1","c=2"] gives ?b=1&c=2. The timer starts before the
	 * load so a page that never signals ready still times out.
	 */
	private void loadCatalogFrame(List<String> list) {
        String postData = apiHelper.getPlayerRequestBodyString(offer.id, offer.getTransactionId(), offer.getRewardToken());
        String baseUrlPath = offer.catalogFrameUrl;
        String str;
        if (list != null) {
            str = TextUtils.join("&", list);
            baseUrlPath = baseUrlPath.concat(new StringBuilder("?").append(str).toString());
        }
        offerViewerHandler.startPageReadyTimer(pageReadyTimeoutMs);
        // getBytes uses the platform default charset for the POST body.
        webView.postUrl(baseUrlPath, postData.getBytes());
    }

    /**
     * Quit is the negative button and the only path that finishes the offer; Cancel has no
     * listener and only closes the dialog, as does a tap outside.
     */
    protected void showExitDialog() {
        Utils.assertRunningOnMainThread();
        final DetachableClickListener listener = DetachableClickListener.wrap(
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        webView.loadUrl("about:blank");
                        // Keeps a later throwBoomerang from loading an offer after quitting
                        quitRequested = true;
                        finishOffer();
                    }
                });

        exitDialog = new AlertDialog.Builder(activity)
                .setMessage("Your reward has not been delivered yet!\nAre you sure you want to exit?")
                .setNegativeButton("Quit", listener)
                .setPositiveButton("Cancel", null)
                .setCancelable(true)
                .create();
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.show();
        listener.clearOnDetach(exitDialog);
    }

    /**
     * The page-ready timer is stopped first so a timeout cannot open a second dialog, and the page
     * is blanked behind the dialog.
     */
    protected final void showNetworkErrorDialog(Activity activity) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("Show network error dialog.");
        offerViewerHandler.finishPageReadyTimeout();
        webView.loadUrl("about:blank");

        String errorMessage = Utils.getActivityNetworkErrorMsg(activity);
        final DetachableClickListener listener = DetachableClickListener.wrap(
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishOffer();
                    }
                });

        // The dialog cannot be cancelled by back or an outside tap, so the Ok button, which
        // finishes the offer, is the only way out.
        networkErrorDialog = new AlertDialog.Builder(activity)
                .setMessage(errorMessage)
                .setNegativeButton("Ok", listener)
                .setCancelable(false)
                .create();
        networkErrorDialog.setCanceledOnTouchOutside(false);
        networkErrorDialog.show();
        listener.clearOnDetach(networkErrorDialog);
    }

    /**
     * Marks the page ready and stops the timer, which enables the onResume notification to the
     * page.
     */
    static final class PageReadyTask implements Runnable {
        final DraraTixBaseWebViewControllerClosure3 parent;

        PageReadyTask(DraraTixBaseWebViewControllerClosure3 closure) {
            this.parent = closure;
        }

        @Override public final void run() {
            Utils.assertRunningOnMainThread();
            DraraTixLog.d("PAGE READY");
            parent.controller.pageReady = true;
            parent.controller.offerViewerHandler.finishPageReadyTimeout();
        }
    }

    /**
     * Besides setting payoutComplete, it closes a showing exit dialog, since the unpaid-reward
     * warning no longer applies.
     */
    static final class PayoutCompleteTask implements Runnable {
        final DraraTixBaseWebViewControllerClosure3 parent;

        PayoutCompleteTask(DraraTixBaseWebViewControllerClosure3 closure) {
            this.parent = closure;
        }

        @Override public final void run() {
            parent.controller.payoutComplete = true;
            if (parent.controller.exitDialog != null && parent.controller.exitDialog.isShowing()) {
                parent.controller.exitDialog.dismiss();
            }
        }
    }

    /**
     * The URL is always stored for saveState, but loaded now only when payout is complete and the
     * chrome client's onHandleBackPressed returns true.
     */
    static final class RecoveryUrlTask implements Runnable {
        final String url;
        final DraraTixBaseWebViewControllerClosure3 parent;

        RecoveryUrlTask(DraraTixBaseWebViewControllerClosure3 closure, String str) {
            this.parent = closure;
            this.url = str;
        }

        @Override public final void run() {
            Utils.assertRunningOnMainThread();
            parent.controller.recoveryUrl = this.url;
            if (parent.controller.payoutComplete && ((DraraTixBaseWebViewController) parent.controller).chromeClient.onHandleBackPressed()) {
                parent.controller.webView.loadUrl(this.url);
            }
        }
    }

    /**
     * After payout the offer finishes directly; before it the user is asked through the exit
     * dialog.
     */
    static final class CloseOfferTask implements Runnable {
        final DraraTixBaseWebViewControllerClosure3 parent;

        CloseOfferTask(DraraTixBaseWebViewControllerClosure3 closure) {
            this.parent = closure;
        }

        @Override public final void run() {
            Utils.assertRunningOnMainThread();
            if (parent.controller.payoutComplete) {
                parent.controller.finishOffer();
                return;
            }
            parent.controller.showExitDialog();
        }
    }

    /**
     * Stops the page-ready timer, then does nothing when the web view is gone or the user has
     * quit. A JSON parse failure leaves the object null, which shows a long toast, reports the
     * error and finishes the offer.
     */
    static final class WebTrafficOfferTask implements Runnable {
        final String json;
        final DraraTixBaseWebViewControllerClosure3 parent;

        WebTrafficOfferTask(DraraTixBaseWebViewControllerClosure3 closure, String str) {
            this.parent = closure;
            this.json = str;
        }

        @Override public final void run() {
            DraraTixLog.d("throwBoomerang");
            parent.controller.offerViewerHandler.finishPageReadyTimeout();
            if (parent.controller.webView != null && !parent.controller.quitRequested) {
                WebTrafficObject webTrafficObject = null;
                try {
                    webTrafficObject = WebTrafficObject.fromJson(this.json);
                } catch (JSONException e) {
                    DraraTixLog.e("Exception deserializing WebTrafficObject from JSON String", e);
                }
                if (webTrafficObject == null) {
                    Toast.makeText(parent.controller.activity, "Error with displaying offer.", 1).show();
                    DraraTixLog.e("Error with displaying offer.");
                    parent.controller.apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "Error with displaying offer because WebTrafficObject is null.", 4);
                    parent.controller.finishOffer();
                    return;
                }
                // The current page is blanked before the listener takes over. The completion URL
                // is stored as thankYouUrl so a restore after payout can load it.
                parent.controller.webView.loadUrl("about:blank");
                if (parent.controller.webTrafficListener != null) {
                    parent.controller.webTrafficListener.loadWebTrafficOffer(webTrafficObject);
                }
                ((DraraTixBaseWebViewController) parent.controller).thankYouUrl = webTrafficObject.completionUrl;
            }
        }
    }

    /**
     * A JavaScript-reported error takes the same path as a network failure: timer stopped, page
     * blanked, dialog that finishes the offer.
     */
    static final class JsErrorTask implements Runnable {
        final DraraTixBaseWebViewControllerClosure3 parent;

        JsErrorTask(DraraTixBaseWebViewControllerClosure3 closure) {
            this.parent = closure;
        }

        @Override public final void run() {
            DraraTixLog.d("onError");
            parent.controller.showNetworkErrorDialog(parent.controller.activity);
        }
    }

    /**
     * Only sets the flag; it takes effect on the next back press.
     */
    static final class CloseAllowedTask implements Runnable {
        final DraraTixBaseWebViewControllerClosure3 parent;

        CloseAllowedTask(DraraTixBaseWebViewControllerClosure3 closure) {
            this.parent = closure;
        }

        @Override public final void run() {
            parent.controller.closeAllowed = true;
        }
    }
}
