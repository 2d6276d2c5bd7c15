/*
 * Runs a web offer inside an activity: it stacks layouts around a WebView, posts the offer's
 * catalog frame with a request body, and starts a page-ready timer that shows a network error
 * dialog if the page never reports ready. The web client, the chrome client and the JavaScript
 * interface all write into shared fields on this controller (pageReady, payoutComplete,
 * closeButtonVisible, recoveryUrl), and those fields steer back handling, resume and state
 * restoration. setUpOffer creates the views and wires the clients. It then either restores a saved
 * recovery or thank-you page or loads the offer fresh. Image uploads requested by the page go
 * through a camera-or-gallery chooser, gated by a storage permission, and the result goes back
 * through the WebView's file callback.
 */
package com.draratix.android.sdk.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.CallSuper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.api.data.UiComponents;
import com.draratix.android.sdk.api.data.WebTrafficObject;
import com.draratix.android.sdk.utility.DetachableClickListener;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.ImageCacheManager;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.draratix.android.sdk.utility.SizeConstraint;
import com.draratix.android.sdk.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.draratix.android.sdk.utility.DraraTixErrorType.HYPRErrorTypeSDKInternalError;
import static com.draratix.android.sdk.utility.DraraTixErrorType.HYPRErrorTypeUnspecified;
import static com.draratix.android.sdk.utility.DraraTixViewUtilities.displayWidth;
import static com.draratix.android.sdk.utility.DraraTixViewUtilities.fetchAppropriateImageForSize;
import static com.draratix.android.sdk.utility.DraraTixViewUtilities.getColor;
import static com.draratix.android.sdk.utility.Utils.assertRunningOnMainThread;

/**
 * Base controller for offers shown in a DraraTixWebView: builds the loading views, wires the web and
 * chrome clients, restores state after recreation and handles cancellation, network errors and the
 * image file picker.
 */
public abstract class DraraTixBaseWebViewController extends DraraTixBaseViewController
        implements OfferViewerHandler.OfferViewerHandlerListener {
    /**
     * Runs the page-ready timer that postCatalogFrame starts. Page ready, a payout page finishing
     * and the network error dialog all stop it, and a timeout comes back through
     * onHandleMessageTimeOut.
     */
    final OfferViewerHandler offerViewerHandler;
    /**
     * How long the page has to report ready. The constructor derives it from the offer's value
     * times 1000.
     */
    @IntRange(from=0, to= Integer.MAX_VALUE)
    final int offerInitiationTimeoutMs; // millis
    final Offer offer;

    /**
     * Non-null from creation until the dialog is dismissed. cancelOffer builds a new dialog only
     * while this is null.
     */
    @Nullable AlertDialog cancellationDialog;
    /**
     * Set the first time a network error is shown and never cleared in this class, so from then on
     * every page-finished event returns early.
     */
    @Nullable AlertDialog networkErrorDialog;

    /**
     * Bundle from a recreated activity. When it is non-null, setUpOffer restores a saved page or
     * closes instead of loading the offer fresh.
     */
    @Nullable Bundle savedState;

    boolean offerCancelled;
    /**
     * Starts from the offer and is forced true on a page-ready timeout. onBackPressed may only
     * cancel while it is true.
     */
    boolean closeButtonVisible;
    /**
     * Set by PageReadyTask. Once it is true, onResume tells the page that the navigation closed
     * until payout completes.
     */
    boolean pageReady;
    /**
     * When true, back closes the offer at once, the same as after payout.
     */
    boolean closeWhenPossible;

    final ApiHelper apiHelper;
    private DraraTixWebViewClient webViewClient;
    DraraTixWebView webView;
    DraraTixWebChromeClient webChromeClient;

    WebViewListener webViewListener;
    PageFinishedListener pageFinishedListener;

    /**
     * Saved across recreation. A value containing '?' is reloaded as it is; otherwise its
     * parameters are re-posted to the catalog frame.
     */
    @Nullable String recoveryUrl;
    @Nullable String thankYouUrl;

    /**
     * These layouts are null until createViews runs during setUpOffer.
     */
    @Nullable RelativeLayout webViewContainer;
    @Nullable RelativeLayout loadingLayout;
    @Nullable ImageView loadingImage;
    @Nullable ProgressBar progressBar;
    @Nullable private RelativeLayout pageReadyOverlay;

    /**
     * Exposed to page scripts as AndroidOfferViewerJavascriptInterface; its events go to a
     * listener bound to this controller.
     */
    final OfferJSInterface offerJSInterface;

    DraraTixBaseWebViewController(@NonNull Activity activityContext, @Nullable Bundle savedInstanceState, Offer offer,
                                ViewControllerListener draraTixBaseViewControllerListener,
                                ApiHelper apiHelper, DraraTixWebView webView,
                                OfferViewerHandler offerViewerHandler, OfferJSInterface offerJSInterface,
                                DraraTixWebViewClient webViewClient) {
        super(activityContext, draraTixBaseViewControllerListener);
        // The offer timeout is multiplied by 1000 to get milliseconds, so a value of 30 gives
        // 30000.
        offerInitiationTimeoutMs = offer.offerInitiationTimeout * 1000;
        this.offerViewerHandler = offerViewerHandler;
        closeButtonVisible = offer.showCloseButton;
        this.offer = offer;
        this.apiHelper = apiHelper;
        this.webView = webView;
        this.offerJSInterface = offerJSInterface;
        savedState = savedInstanceState;
        this.webViewClient = webViewClient;
    }

    @CallSuper
    @Override
    final void saveInstanceState(Bundle bundle) {
        // These three keys must match the ones setUpOffer reads back from savedState.
        bundle.putBoolean("payout_complete", payoutComplete);
        bundle.putString("recovery_url", recoveryUrl);
        bundle.putString("thank_you_url", thankYouUrl);
    }

    @CallSuper
    @Override
    void setUpOffer() {
        super.setUpOffer();

        // Both singletons must exist. If either is missing, the offer closes before any view is
        // built.
        if (DraraTixHelper.getInstance() == null) {
            DraraTixLog.w("DraraTixHelper instance is null when creating DraraTixOfferViewerActivity. Cancelling offer.");
            closeOffer();
            return;
        }

        if (DependencyHolder.getInstance().getDraraTixOfferHolder() == null) {
            DraraTixLog.w("DraraTixOfferHolder instance is null when creating DraraTixOfferViewerActivity. Cancelling offer.");
            closeOffer();
            return;
        }

        setAllowedOrientations(offer.allowedOrientation);

        // Must run before setupWebView, which copies pageReadyOverlay and webViewContainer into
        // the chrome client; in the other order the client would get nulls.
        createViews();

        setupWebView();

        // Registered before loadOfferUrl starts the timer, so a timeout reaches this controller.
        offerViewerHandler.setOfferViewerHandlerListener(this);

        // Restore path: the offer is never loaded fresh here. A saved page is reloaded only when
        // payout had completed.
        if (savedState != null) {
            payoutComplete = savedState.getBoolean("payout_complete");
            recoveryUrl = savedState.getString("recovery_url");
            thankYouUrl = savedState.getString("thank_you_url");

            if (payoutComplete) {
                if (recoveryUrl != null) {

                    if (recoveryUrl.contains("?")) {
                        DraraTixLog.d("loading recovery url");
                        webView.loadUrl(recoveryUrl);

                    } else {
                        // post the catalog frame again with the recovery url's parameters
                        List<String> htmlParams = new ArrayList<>(Arrays.asList(recoveryUrl.split("&")));
                        // The first '&'-separated piece is dropped and the rest become the query:
                        // "a&b=1&c=2" posts catalogFrameUrl?b=1&c=2.
                        htmlParams.remove(0);
                        postCatalogFrame(htmlParams);
                    }
                    return;

                } else if (thankYouUrl != null) {
                    DraraTixLog.d("loading thank you url");
                    webView.loadUrl(thankYouUrl);
                    return;

                } else {
                    // Payout is complete but neither URL was saved, so the error is reported and
                    // the offer falls through to closing.
                    apiHelper.sendClientError(HYPRErrorTypeSDKInternalError, "thank you url cannot be null, when payout is complete.", 4);
                }
            }

            // Every restore that does not reload a saved page ends here, including any restore
            // where payout had not completed.
            closeOffer();
            return;

        } else {
            OffersAvailableResponse currentOffers = DependencyHolder.getInstance().getDraraTixOfferHolder().getCurrentOffers();
            // With no loading screen, only the image is hidden; the spinner in loadingLayout stays
            // until the page finishes.
            if (currentOffers == null ||
                    !currentOffers.hasLoadingScreen) {
                loadingImage.setVisibility(View.GONE);
            } else {
                UiComponents.WebLoadingScreen webLoadingScreen = currentOffers.uiComponents.webLoadingScreen;

                // Picks the loading image variant that fits the display width.
                fetchAppropriateImageForSize(webLoadingScreen.webLoadingScreenImage,
                        SizeConstraint.forWidth(displayWidth(activity)),
                        new ImageCacheManager.OnImageLoadedListener() {
                            @Override
                            public void onImageLoaded(String imageUrl, Object opaqueData) {
                                Image image = (Image) opaqueData;
                                // The decoded Image is handed to a task posted on
                                // offerViewerHandler instead of being applied inside this
                                // callback.
                                offerViewerHandler.post(new DraraTixBaseWebViewControllerClosure1x1(this, image));
                            }

                            @Override
                            public void onLoadFailure(String imageUrl, Object opaqueData) {
                                DraraTixLog.e("failed to download image. url: " + imageUrl);
                            }
                        });

                if (webLoadingScreen.webLoadingBackgroundColorString != null) {
                    // The same colour goes on both the image and its layout, so space around a
                    // smaller image matches.
                    loadingImage.setBackgroundColor(getColor(1.0f, webLoadingScreen.webLoadingBackgroundColorString));
                    loadingLayout.setBackgroundColor(getColor(1.0f, webLoadingScreen.webLoadingBackgroundColorString));
                }
            }
        }

        // Reached only on first creation, because every restore branch above returns.
        loadOfferUrl();
    }

    private void setAllowedOrientations(@Nullable String allowedOrientation) {
        assertRunningOnMainThread();

        // Null, or any value other than "portrait" or "landscape", leaves the activity's
        // orientation unchanged.
        if (allowedOrientation == null) {
            return;
        }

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

    private void setupWebView() {
        assertRunningOnMainThread();
        webView.initializeWebViewSettings(activity);

        // Local copies of the fields as they are now; createViews must already have set them.
        final RelativeLayout pageReadyOverlay = this.pageReadyOverlay;
        final RelativeLayout finalWebViewContainer = this.webViewContainer;

        assertRunningOnMainThread();

        // Black layout with a centred spinner, handed to the chrome client for its own use.
        RelativeLayout progressBarLayout = new RelativeLayout(activity);
        progressBarLayout.setBackgroundColor(Color.BLACK);

        // android.R.attr.progressBarStyle
        ProgressBar progressBar = new ProgressBar(activity, null, 16842871);
        RelativeLayout.LayoutParams rlParamsBar = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rlParamsBar.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressBarLayout.addView(progressBar, rlParamsBar);

        // The client receives the current references, so assigning webViewListener later does not
        // reach this client.
        webChromeClient = new DraraTixWebChromeClient(
                pageReadyOverlay,
                finalWebViewContainer,
                progressBarLayout,
                offerViewerHandler,
                webViewListener,
                this);
        // Page file-input requests are routed to startFileChooser. Its boolean tells the client
        // whether the request was taken.
        webChromeClient.fileChooserListener = new DraraTixWebChromeClient.FileChooserListener() {
            @Override
            public boolean onFileChooserRequested(ValueCallback<Uri[]> filePathCallback) {
                return startFileChooser(filePathCallback);
            }
        };
        webView.setWebChromeClient(webChromeClient);

        webViewClient.setDraraTixWebViewClientListener(new DraraTixWebViewClient.DraraTixWebViewClientListener() {
            @Override
            public void onWebViewClientPageFinished(WebView view, String url) {
                assertRunningOnMainThread();
                DraraTixLog.d("setupWebView - onPageFinished for url - " + url);

                // After payout, any finished page also stops the page-ready timer.
                if (payoutComplete) {
                    offerViewerHandler.finishPageReadyTimeout();
                }

                // if network error dialog is already visible
                if (networkErrorDialog != null) {
                    return;
                }

                // The loading cover comes down on the first finished page, unless an error dialog
                // is already up.
                if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (pageFinishedListener != null) {
                    pageFinishedListener.handleOnPageFinished(url, false);
                }
            }

            @Override
            public void onWebViewClientReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DraraTixLog.e("onReceivedError called with description - " + description + " for url - " + failingUrl);
                // Any load error blanks the WebView and shows the dialog that closes the offer.
                showNetworkErrorDialog(activity);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DraraTixLog.d("onPageStarted for url: " + url);

                // The result is ignored here. In shouldOverrideUrlLoading the same call decides
                // whether the WebView skips loading the URL.
                startNewActivityIfApplicable(view, url, false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return startNewActivityIfApplicable(view, url, false);
            }
        });
        webView.setWebViewClient(webViewClient);

        // Add javascript interface.
        webView.removeJavascriptInterface("AndroidOfferViewerJavascriptInterface");
        webView.addJavascriptInterface(offerJSInterface, "AndroidOfferViewerJavascriptInterface");
        offerJSInterface.setOnJSEventListener(new DraraTixBaseWebViewControllerClosure4(this));
    }

    @Override
    @CallSuper
    void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();

            // Tells the page's VASTPlayer that the external navigation closed, but only between
            // page ready and payout.
            if (pageReady && !payoutComplete) {
                webView.loadUrl("javascript: VASTPlayer.requestedNavigationDidClose()");
            }
        }
    }

    @Override
    @CallSuper
    void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    final void hideCustomView() {
        if (webChromeClient != null) {
            webChromeClient.onHideCustomView();
        }
    }

    @Override
    @CallSuper
    void destroy() {
        // Showing dialogs are dismissed before the activity goes away.
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            networkErrorDialog.dismiss();
        }

        if (cancellationDialog != null && cancellationDialog.isShowing()) {
            cancellationDialog.dismiss();
        }

        // The page is blanked and the WebView detached from its parent before destroy, which
        // Android expects to be called on a WebView outside the view hierarchy.
        webView.loadUrl("about:blank");
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();

        // The base class is torn down last, after the WebView is gone.
        super.destroy();
    }

    @Override
    void onBackPressed() {
        // Back is handled in this order: the chrome client (for example a custom view), the
        // closable WebView stack, closing after payout, history back, then cancellation.
        if (webChromeClient.onHandleBackPressed()) {
            return;
        }

        if (closableWebView != null && closableWebView.getVisibility() == View.VISIBLE) {
            closableWebView.popWebViewFromBackStack(this);
            return;
        }

        if (payoutComplete || closeWhenPossible) {
            closeOffer();
            return;
        }

        // Web traffic offers never step back through history; offer.type must be non-null here.
        if (webView.canGoBack() && !offer.type.equals("web_traffic")) {
            webView.goBack();

        } else {
            if (closeButtonVisible) {
                // A second back press while the dialog shows dismisses it instead of cancelling.
                if (cancellationDialog != null && cancellationDialog.isShowing()) {
                    cancellationDialog.dismiss();
                } else {
                    cancelOffer();
                }

            } else {
                DraraTixLog.d("This offer is non-closable.");
            }
        }
    }

    @Override
    @CallSuper
    public void removeNewClosableWebViewAndResumeOffer(boolean shouldExecuteOfferResume) {
        DraraTixLog.d("Hiding WebView with closable nav bar.");
        super.removeNewClosableWebViewAndResumeOffer(shouldExecuteOfferResume);
        // The page is told the navigation closed only when the caller asks for the offer to
        // resume.
        if (shouldExecuteOfferResume) {
            webView.loadUrl("javascript: VASTPlayer.requestedNavigationDidClose()");
        }
    }

    @Override
    public void onHandleMessageTimeOut() {
        apiHelper.sendClientError(HYPRErrorTypeUnspecified, "Page load timeout. pageReady was not called.", 3);
        // loadingLayout is created in setUpOffer, so it is non-null whenever the timer could have
        // been started.
        loadingLayout.setVisibility(View.GONE);
        // Lets back cancel the offer even when the offer hid its close button.
        closeButtonVisible = true;
        if (activity != null) {
            showNetworkErrorDialog(activity);
        }
    }

    @Override
    final ViewGroup getContainer() {
        return webViewContainer;
    }

    void createViews() {
        assertRunningOnMainThread();

        // load containing layout first
        webViewContainer = new RelativeLayout(activity);
        webViewContainer.setId(155);
        webViewContainer.setBackgroundColor(Color.BLACK);
        // Later children draw above earlier ones, so from the bottom up the layers are the web
        // view container, the loading cover, then the hidden overlay.
        rootLayout.addView(webViewContainer, layoutParams);

        // load webview
        webView.setId(150);
        webViewContainer.addView(webView, layoutParams);

        // add loading layout
        loadingLayout = new RelativeLayout(activity);
        loadingLayout.setId(151);
        rootLayout.addView(loadingLayout, layoutParams);

        // add in image behind loading spinner
        loadingImage = new ImageView(activity);
        loadingImage.setId(152);
        // The loading image has no accessibility description.
        loadingImage.setContentDescription(null);
        loadingLayout.addView(loadingImage, layoutParams);

        // add loading spinner
        RelativeLayout.LayoutParams rlParamsBar = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rlParamsBar.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        progressBar.setId(153);
        progressBar.setIndeterminate(true);
        loadingLayout.addView(progressBar, rlParamsBar);

        // hidden overlay handed to the web chrome client
        pageReadyOverlay = new RelativeLayout(activity);
        pageReadyOverlay.setId(154);
        pageReadyOverlay.setVisibility(View.INVISIBLE);
        pageReadyOverlay.setBackgroundColor(Color.BLACK);
        rootLayout.addView(pageReadyOverlay, layoutParams);
    }

    protected void loadOfferUrl() {
        // Null means the catalog frame URL is posted with no query string. Subclasses can override
        // this to load differently.
        postCatalogFrame((List<String>) null);
    }

    private void postCatalogFrame(List<String> htmlPlayerParameters) {
        // The POST body carries the offer id, transaction id and reward token.
        String postData = apiHelper.getPlayerRequestBodyString(offer.id, offer.getTransactionId(), offer.getRewardToken());
        String urlStr = offer.catalogFrameUrl;

        if (htmlPlayerParameters != null) {
            // Example: parameters ["b=1","c=2"] turn catalogFrameUrl into catalogFrameUrl?b=1&c=2.
            urlStr = urlStr.concat("?" + TextUtils.join("&", htmlPlayerParameters));
        }

        // The timer starts before the post, so the whole load counts against
        // offerInitiationTimeoutMs.
        offerViewerHandler.startPageReadyTimer(offerInitiationTimeoutMs);
        // getBytes uses the platform default charset.
        webView.postUrl(urlStr, postData.getBytes());
    }

    protected final void cancelOffer() {
        assertRunningOnMainThread();

        // If any dialog text is missing, the offer is cancelled at once with no confirmation.
        if (offer.cancellationDialog == null
                || offer.cancellationDialog.messageText == null
                || offer.cancellationDialog.exitText == null
                || offer.cancellationDialog.continueText == null) {
            webView.loadUrl("about:blank");
            offerCancelled = true;
            closeOffer();

        } else if (cancellationDialog == null) {

            DetachableClickListener clickListener = DetachableClickListener.wrap(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    webView.loadUrl("about:blank");
                    offerCancelled = true;
                    closeOffer();
                }
            });

            // The negative button (exit text) cancels the offer. The positive button (continue
            // text) has no listener and only dismisses the dialog.
            cancellationDialog = new AlertDialog.Builder(activity)
                    .setMessage(offer.cancellationDialog.messageText)
                    .setNegativeButton(offer.cancellationDialog.exitText, clickListener)
                    .setPositiveButton(offer.cancellationDialog.continueText, null)
                    .setCancelable(true)
                    .create();
            // Clearing the field on dismiss lets the next back press build a fresh dialog.
            cancellationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancellationDialog = null;
                }
            });
            cancellationDialog.setCanceledOnTouchOutside(true);

            // On a finishing activity the dialog is built but not shown, so the field stays set.
            if (!activity.isFinishing()) {
                cancellationDialog.show();
            }

            clickListener.clearOnDetach(cancellationDialog);
        }
    }

    protected final void showNetworkErrorDialog(@NonNull Activity activityContext) {
        assertRunningOnMainThread();
        DraraTixLog.d("Show network error dialog.");
        // Stops the page-ready timer so no later timeout reports the load a second time.
        offerViewerHandler.finishPageReadyTimeout();

        // Blanks the page so nothing from the failed load stays visible behind the dialog.
        webView.loadUrl("about:blank");

        String networkErrorMsg = Utils.getActivityNetworkErrorMsg(activityContext);

        DetachableClickListener clickListener = DetachableClickListener.wrap(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                closeOffer();
            }
        });

        // The dialog can't be cancelled by back or by an outside touch, so Ok, which closes the
        // offer, is the only way out.
        networkErrorDialog = new AlertDialog.Builder(activityContext)
                .setMessage(networkErrorMsg)
                .setNegativeButton("Ok", clickListener)
                .setCancelable(false)
                .create();

        networkErrorDialog.setCanceledOnTouchOutside(false);

        if (!activityContext.isFinishing()) {
            networkErrorDialog.show();
        }

        clickListener.clearOnDetach(networkErrorDialog);
    }

    //region File Picker Start

    @Nullable private String photoPath;
    /**
     * Pending WebView upload callback. It is non-null from startFileChooser until onActivityResult
     * or onPermissionRejected answers it. photoPath holds the camera target as a "file:" URI
     * string.
     */
    @Nullable
    private ValueCallback<Uri[]> filePathCallback;

    private boolean startFileChooser(ValueCallback<Uri[]> filePathCallback) {
        try {
            List<String> permissions = Utils.getPermissionsListedInAndroidManifest(activity.getBaseContext());
            // A missing manifest entry is only logged; the chooser still proceeds.
            if (!permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DraraTixLog.e("Unable to save picture. WRITE_EXTERNAL_STORAGE permission is not declared in AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException e) {
            DraraTixLog.e(e);
            // If the package info can't be read, false tells the chrome client the request was not
            // taken.
            return false;
        }

        // An earlier unanswered request is resolved with null before the new callback replaces it.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;

        if (Utils.canAddPhotoToGallery(activity)) {
            launchImageChooser();
        } else {
            // Request code 2 is matched in onPermissionGranted and onPermissionRejected, which
            // either launch the chooser or answer the callback.
            ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
        }
        return true;
    }

    private void launchImageChooser() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A camera option is offered only when some app can handle image capture.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                // The name is "JPEG_" plus a yyyyMMdd_HHmmss stamp plus "_". createTempFile then
                // adds its own unique characters before ".jpg" in the public Pictures directory.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                photoFile = File.createTempFile(imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)      /* directory */
                );

                takePictureIntent.putExtra("PhotoPath", photoPath);
            } catch (IOException ex) {
                DraraTixLog.e("Unable to create Image File", ex);
            }

            if (photoFile != null) {
                // The "file:" prefix lets onActivityResult turn this string back into a file URI
                // with Uri.parse.
                photoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                // If the file could not be created, the camera option is dropped and only the
                // gallery picker remains.
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        // Request code 1 is the one onActivityResult checks before answering filePathCallback.
        activity.startActivityForResult(chooserIntent, 1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Below Lollipop nothing is handled, and the base class is not called either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 1 && filePathCallback != null) {
                Uri[] results = null;

                // A cancelled or failed result leaves results null, so the page sees no file
                // selected.
                if (resultCode == Activity.RESULT_OK) {
                    // An OK result without a data string is taken as a camera capture written to
                    // photoPath; otherwise the returned content URI is used.
                    if (data == null || data.getDataString() == null) {
                        if (photoPath != null) {
                            results = new Uri[]{Uri.parse(photoPath)};
                        }

                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }

                // The callback is always answered and then cleared, so each request gets exactly
                // one reply.
                filePathCallback.onReceiveValue(results);
                this.filePathCallback = null;
                return;
            }

            // Other request codes, or code 1 with no pending callback, go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    void onPermissionGranted(int requestCode) {
        DraraTixLog.d("onPermissionGranted - " + requestCode);
        if (requestCode == 2) {
            // Permission for storage arrived, so the chooser that startFileChooser deferred now
            // opens.
            launchImageChooser();
        }

        super.onPermissionGranted(requestCode);
    }

    @Override
    void onPermissionRejected(int requestCode) {
        DraraTixLog.d("onPermissionRejected - " + requestCode);
        if (requestCode == 2) {
            // The callback is answered with null, and the page is told through
            // hyprExternalStorageDenied if it defines that function.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            // Cleared so a later request does not answer this one a second time.
            filePathCallback = null;

            if (webView != null) {
                webView.loadUrl("javascript: if (typeof(window.hyprExternalStorageDenied) != 'undefined') { window.hyprExternalStorageDenied() };");
            }
        }

        super.onPermissionRejected(requestCode);
    }
    //endregion

    interface PageFinishedListener {
        /**
         * Calls from this class always pass false for isRecovery.
         */
        void handleOnPageFinished(String url, boolean isRecovery);
    }

    /**
     * Handed to the chrome client at setup; its implementations come from outside this class.
     */
    interface WebViewListener {
        void loadWebTrafficOffer(WebTrafficObject webTrafficObject);
        void handleOnProgressChanged(WebView webView, int newProgress);
    }

    /**
     * Runs when the page reports ready. It sets pageReady and stops the timer, so
     * onHandleMessageTimeOut will not fire for this load.
     */
    static final class PageReadyTask implements Runnable {
        final DraraTixBaseWebViewControllerClosure4 owner;

        PageReadyTask(DraraTixBaseWebViewControllerClosure4 owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            Utils.assertRunningOnMainThread();
            DraraTixLog.d("PAGE READY");
            this.owner.controller.pageReady = true;
            this.owner.controller.offerViewerHandler.finishPageReadyTimeout();
        }
    }

    /**
     * Marks payout complete, which changes back handling, state saving and page-finished handling.
     * A showing cancellation dialog is dismissed because cancelling no longer applies.
     */
    static final class PayoutCompleteTask implements Runnable {
        final DraraTixBaseWebViewControllerClosure4 owner;

        PayoutCompleteTask(DraraTixBaseWebViewControllerClosure4 owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            owner.controller.payoutComplete = true;
            if (owner.controller.cancellationDialog != null && owner.controller.cancellationDialog.isShowing()) {
                owner.controller.cancellationDialog.dismiss();
            }

        }
    }

    /**
     * Stores the recovery URL so saveInstanceState keeps it.
     */
    static final class RecoveryUrlTask implements Runnable {
        final String recoveryUrl;
        final DraraTixBaseWebViewControllerClosure4 owner;

        RecoveryUrlTask(DraraTixBaseWebViewControllerClosure4 owner, String recoveryUrl) {
            this.owner = owner;
            this.recoveryUrl = recoveryUrl;
        }

        @Override
        public final void run() {
            Utils.assertRunningOnMainThread();
            owner.controller.recoveryUrl = this.recoveryUrl;
            // The URL is reloaded right away only after payout, and only when the chrome client's
            // onHandleBackPressed, which is called here for its result, returns true.
            if (owner.controller.payoutComplete && owner.controller.webChromeClient.onHandleBackPressed()) {
                owner.controller.webView.loadUrl(this.recoveryUrl);
            }

        }
    }
}
