/*
 * Wraps a WebView opened as a new window in a black, full-screen vertical layout. A 45 dp nav bar
 * with a close button sits on top, and the web view fills the rest. Page starts and URL overrides
 * are sent to the base view controller's startNewActivityIfApplicable. Load errors and the close
 * button both go through the controller's removeNewClosableWebViewAndResumeOffer.
 * popWebViewFromBackStack steps back through history until none is left, then closes the window
 * the same way. notifyTransportOfWebView hands the web view to a window-creation message, and
 * removeWebView destroys it.
 */
package com.draratix.android.sdk.graphics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draratix.android.sdk.activity.DraraTixBaseViewController;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.Utils;

/**
 * This class is used to handle containing the WebView for new windows in one cohesive view.
 */
public class DraraTixWebViewWithClosableNavBar extends LinearLayout {
    /**
     * These ids are generated once, when the class loads, so every instance shares the same four
     * ids.
     */
    public static final int DRARATIX_NEW_WINDOW_LINEAR_LAYOUT = Utils.generateViewIdCompat();
    public static final int DRARATIX_NEW_WINDOW_NAVBAR = Utils.generateViewIdCompat();
    public static final int DRARATIX_NEW_WINDOW_NAVBAR_CLOSE_BUTTON = Utils.generateViewIdCompat();
    public static final int DRARATIX_NEW_WINDOW_WEBVIEW = Utils.generateViewIdCompat();

    private WebView webView;

    public DraraTixWebViewWithClosableNavBar(final Activity activity, final DraraTixBaseViewController baseViewController, WebView webView) {
        super(activity);
        this.setId(DRARATIX_NEW_WINDOW_LINEAR_LAYOUT);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.BLACK);

        RelativeLayout webViewNavBar = new RelativeLayout(activity);
        webViewNavBar.setId(DRARATIX_NEW_WINDOW_NAVBAR);
        webViewNavBar.setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeButtonLayoutParams.setMargins(DraraTixViewUtilities.convertDpToPixel(10, activity), 0, 0, 0);

        DraraTixCloseButton closeButton = new DraraTixCloseButton(activity);
        closeButton.setId(DRARATIX_NEW_WINDOW_NAVBAR_CLOSE_BUTTON);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DraraTixLog.d("Closing new window.");
                // Closing always takes the same path the controller uses to drop the new window
                // and resume the offer.
                baseViewController.removeNewClosableWebViewAndResumeOffer(true);
            }
        });
        webViewNavBar.addView(closeButton, closeButtonLayoutParams);

        this.webView = webView;
        this.webView.setId(DRARATIX_NEW_WINDOW_WEBVIEW);

        // JavaScript and DOM storage are turned on for every page loaded in the new window.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DraraTixLog.d("onPageStarted for url: " + url);
                // The result is ignored here; the call only gives the controller a chance to act
                // when a page starts.
                baseViewController.startNewActivityIfApplicable(view, url, true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DraraTixLog.d("shouldOverrideUrlLoading for url: " + url);
                // Returning true stops the WebView from loading the URL itself; returning false
                // lets the load go ahead.
                return baseViewController.startNewActivityIfApplicable(view, url, true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DraraTixLog.e("Error loading url, " + failingUrl + " with error message, " + description);
                // A failed load steps back to the previous page, or closes the window if there is
                // nothing to go back to.
                popWebViewFromBackStack(baseViewController);
            }
        });

        // The nav bar gets a fixed 45 dp height, and the web view takes the remaining height below
        // it.
        this.addView(webViewNavBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DraraTixViewUtilities.convertDpToPixel(45, activity)));
        this.addView(this.webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Goes back in the web view history, or closes the new window when there is no history left
     */
    public boolean popWebViewFromBackStack(DraraTixBaseViewController baseViewController) {
        if (webView.canGoBack()) {
            DraraTixLog.d("DraraTixWebViewWithClosableNavBar WebView going back. WebView going back.");
            webView.goBack();
        } else {
            DraraTixLog.d("DraraTixWebViewWithClosableNavBar - hiding and showing primary.");
            baseViewController.removeNewClosableWebViewAndResumeOffer(true);
        }
        // Always returns true, so a caller treating this as a back-press handler sees the event as
        // consumed.
        return true;
    }

    /**
     * Hands this web view to the transport in the given message and sends it
     */
    public void notifyTransportOfWebView(Message msg) {
        // msg.obj must hold a WebView.WebViewTransport, as a window-creation message does; any
        // other object throws ClassCastException.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
        transport.setWebView(webView);
        // Sending the message to its target completes the handoff of this web view as the new
        // window.
        msg.sendToTarget();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    public void removeWebView() {
        if (webView != null) {
            // The reference is kept after destroy, so this object's web view must not be used
            // again once this has run.
            webView.destroy();
        }
    }
}
