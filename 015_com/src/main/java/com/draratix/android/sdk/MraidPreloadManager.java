/*
 * Loads an MRAID offer's player page into a WebView before the offer is displayed, by POSTing a
 * request body to the offer's preload URL. The reward token stored here identifies the preloaded
 * offer, and a later request with the same token reuses the WebView. OfferViewerHandler runs a
 * page-ready timer that the JavaScript pageReady callback stops; if the timer expires,
 * onHandleMessageTimeOut reports an error. A delayed cache-timeout task clears the preload if the
 * offer is still not displayed. Load or script errors go to the registered listener when one is
 * set, and otherwise clear everything through clearPreloadedMraidOffer.
 */
package com.draratix.android.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratix.android.sdk.activity.DraraTixBaseFullScreenWebViewController;
import com.draratix.android.sdk.activity.DraraTixWebView;
import com.draratix.android.sdk.activity.OfferViewerHandler;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.OnJSEventListener;

public class MraidPreloadManager implements OfferViewerHandler.OfferViewerHandlerListener {

    public boolean pageReadyCalled;
    private String rewardToken;
    /**
     * Counts preloads still waiting for their first real page finish. Example: a new preload
     * raises it to 1, the first non-blank onPageFinished lowers it to 0 and fires the ready
     * events, and a later page finish does nothing more.
     */
    private int pendingPreloadCount;
    private DraraTixWebView webView;
    private OfferViewerHandler viewerHandler;
    /**
     * True while no preload is active; clearPreloadedMraidOffer returns early while it is set, and
     * onPageFinished skips its work while it is set.
     */
    private boolean offerCleared = true;
    private Runnable cacheTimeoutTask;
    private String lastFinishedUrl;
    private String currentUrl;
    private MraidPreloadManagerListener listener;

    MraidPreloadManager(OfferViewerHandler handler) {
        this.viewerHandler = handler;
    }

    public void setMraidPreloadManagerListener(MraidPreloadManagerListener listener) {
        this.listener = listener;
    }

    public void preloadMraidOffer(final Offer offer, Context context, DraraTixWebView webView) {
        // Marks the offer as not displayed, which both the cache timeout and the page-ready
        // timeout require before they act.
        DraraTixBaseFullScreenWebViewController.mraidDisplayType = DraraTixBaseFullScreenWebViewController.MraidDisplayType.NOT_DISPLAYED;
        if (canReusePreloadedWebView(offer)) {
            DraraTixLog.d("Mraid offer is already preloaded or is being preloaded");
            // Cancels the old timers, including the previous cache-timeout task, which is re-armed
            // below; the page-ready timer restarts only if the page has not reported ready yet.
            viewerHandler.removeCallbacksAndMessages(null);
            if (!pageReadyCalled) {
                viewerHandler.startPageReadyTimer(offer.preloadMraidPageReadyTimeout * 1000);
            }
        } else {
            DraraTixLog.d("preloadMraidOffer for offer id " + offer.id);
            if (this.webView != null) {
                this.webView.stopLoading();
                // Blanking the old WebView makes its late onPageFinished events see about:blank,
                // which the handler ignores.
                this.webView.loadUrl("about:blank");
            }
            viewerHandler.setOfferViewerHandlerListener(this);
            pendingPreloadCount += 1;
            this.rewardToken = offer.getRewardToken();
            offerCleared = false;
            this.pageReadyCalled = false;
            viewerHandler.removeCallbacksAndMessages(null);
            this.webView = webView;
            this.webView.initializeWebViewSettings(context);

            this.webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                    DraraTixLog.d("WebView onPageStarted for url - " + url);
                    currentUrl = url;
                    // The timeout is given in seconds and converted to ms, for example 5 becomes
                    // 5000. It restarts each time a page starts loading, including redirects.
                    viewerHandler.startPageReadyTimer(offer.preloadMraidPageReadyTimeout * 1000);
                }

                @Override
                public void onPageFinished(WebView webView, final String url) {
                    DraraTixLog.d("WebView onPageFinished for url - " + url);
                    lastFinishedUrl = url;
                    // Pages that finish loading after the preload was cleared fire no MRAID
                    // events.
                    if (offerCleared) {
                        DraraTixLog.i("Mraid offer was cleared before WebView was finished loading.");
                        return;
                    }

                    if ("about:blank".equals(url)) {
                        DraraTixLog.i("about:blank finished loading so ignoring firing MRAID events.");
                        return;
                    } else {
                        if (pendingPreloadCount > 0) {
                            pendingPreloadCount -= 1;
                            DraraTixLog.d("Mraid Preloading finished. Firing mraid ready events.");
                            // Fires ready events if the page defined draratix, otherwise reports a
                            // failed load through the offer JS interface.
                            webView.loadUrl("javascript:if (typeof draratix !== 'undefined') { draratix.fireStateChangeEvent('default');draratix.fireReadyEvent();} else {AndroidOfferViewerJavascriptInterface.draratixFailedToLoadError();}");
                        }
                    }
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                    // Only failures of the main document count; failed sub-resources such as
                    // images are ignored.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    if (error != null) {
                        handlePreloadError("onReceivedError called while loading in MRAID offer: " + error.getDescription());
                    } else {
                        handlePreloadError("onReceivedError called while loading in MRAID offer");
                    }
                }


                @Override
                public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {

                    // An HTTP error counts only for the URL of the page that last started loading.
                    if (request.getUrl() != null && request.getUrl().toString().equals(currentUrl)) {
                        handlePreloadError("onReceivedHttpError called while loading in MRAID offer");
                    }
                }

                @Override
                public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                    // This older callback has no frame information, so every error it reports is
                    // treated as a preload failure.
                    handlePreloadError("deprecated onReceivedError called while loading in MRAID offer: " + description);
                }

            });

            com.draratix.android.sdk.activity.DependencyHolder.getInstance().getOfferJSInterface()
                    .setOnJSEventListener(new OnJSEventListener() {

                @Override
                public void pageReady() {
                    // The work is posted through viewerHandler so that the flag and the timer
                    // change on the handler's thread.
                    viewerHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            DraraTixLog.d("PAGE READY for Preloaded Mraid");
                            pageReadyCalled = true;
                            // Stopping the timer keeps onHandleMessageTimeOut from reporting a
                            // timeout for a page that did load.
                            viewerHandler.finishPageReadyTimeout();
                        }
                    });
                }

                @Override
                public void onError() {
                    viewerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handlePreloadError("onError called from js for preloaded mraid");

                        }
                    });
                }

                @Override
                public void onDraraTixFailedToLoadError() {
                    // Only treated as a preload error on API 22 and below
                    if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) && (!"about:blank".equals(lastFinishedUrl))) {
                        viewerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handlePreloadError("draratix is undefined error for preloading MRAID offer.");
                            }
                        });
                    }

                }
            });

            // The body carries the offer id, transaction id and reward token, and is POSTed as
            // bytes in the platform default charset.
            String playerRequestBodyString = DependencyHolder.getInstance().apiHelper.getPlayerRequestBodyString(offer.id, offer.getTransactionId(), offer.getRewardToken());
            String playerUrl = offer.preloadPlayerUrl;
            // The names must match those in the injected script above, or the ready and failure
            // calls will not find their targets.
            this.webView.addJavascriptInterface(com.draratix.android.sdk.activity.DependencyHolder.getInstance().getOfferJSInterface(), "AndroidOfferViewerJavascriptInterface");
            this.webView.addJavascriptInterface(com.draratix.android.sdk.activity.DependencyHolder.getInstance().getMraidJSInterface(), "mraidJSInterface");
            this.webView.postUrl(playerUrl, playerRequestBodyString.getBytes());
        }

        // Armed in both the reuse and the new-load branches, so each request restarts the
        // countdown. Example: webviewTimeout 300 clears the preload after 300000 ms if it is still
        // not shown.
        cacheTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (MraidPreloadManager.this.webView != null && DraraTixBaseFullScreenWebViewController.MraidDisplayType.NOT_DISPLAYED.equals(DraraTixBaseFullScreenWebViewController.mraidDisplayType)) {
                    DraraTixLog.d("WebView cache timeout reached so clearing preloaded WebView.");
                    clearPreloadedMraidOffer(false);
                }
            }
        };
        viewerHandler.postDelayed(cacheTimeoutTask, offer.webviewTimeout * 1000);

    }

    public boolean canReusePreloadedWebView(Offer offer) {
        // Reuse needs a non-null reward token equal to the stored one and a WebView that is still
        // held.
        if ((offer.getRewardToken() != null) && offer.getRewardToken().equals(this.rewardToken) && (this.webView != null)) {
            return true;
        }
        return false;
    }


    public void clearPreloadedMraidOffer(boolean offerBeingViewed) {
        // Runs before the early return, so pending timers are cancelled even when nothing is
        // preloaded.
        viewerHandler.removeCallbacksAndMessages(null);

        if (offerCleared) {
            // Offer is already cleared
            return;
        }

        if (cacheTimeoutTask != null) {
            cacheTimeoutTask = null;
        }

        if (webView != null) {
            // When the offer is being viewed, the page is left loaded and only this manager's
            // reference to the WebView is dropped.
            if (!offerBeingViewed) {
                webView.loadUrl("about:blank");
                DraraTixLog.d("preloaded mraid offer is cleared");
            } else {
                DraraTixLog.d("invalidating cache after offer is displayed");
            }
            webView = null;
            com.draratix.android.sdk.activity.DependencyHolder.getInstance().resetInstanceFields();
        }
        // Without a listener, later errors fall back to clearing directly.
        listener = null;
        pageReadyCalled = false;
        offerCleared = true;
        rewardToken = null;
        pendingPreloadCount = 0;
    }

    public DraraTixWebView getWebView() {
        return webView;
    }

    private void handlePreloadError(String errorMessage) {
        DraraTixLog.e(errorMessage);
        // The page-ready timer is stopped first, so a single failure is not reported a second time
        // as a timeout.
        viewerHandler.finishPageReadyTimeout();
        if (listener != null) {
            listener.onHandleMraidPreloadErrorInActivity();
        } else {
            clearPreloadedMraidOffer(false);
        }
    }

    public interface MraidPreloadManagerListener {
        void onHandleMraidPreloadErrorInActivity();
    }

    @Override
    public void onHandleMessageTimeOut() {
        // A timeout is reported only while the offer is still not displayed; after display the
        // expiry is ignored.
        if (DraraTixBaseFullScreenWebViewController.MraidDisplayType.NOT_DISPLAYED.equals(DraraTixBaseFullScreenWebViewController.mraidDisplayType)) {
            DependencyHolder.getInstance().apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeUnspecified, "Page load timeout. pageReady was not called for preloaded mraid offer.", 3);
            handlePreloadError("page ready was not called for preloaded mraid offer.");
        }
    }
}
