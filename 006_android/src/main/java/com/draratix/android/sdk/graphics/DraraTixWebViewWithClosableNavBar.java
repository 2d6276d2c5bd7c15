/*
 * Wraps a WebView supplied by the caller in a vertical black layout for pages opened as a new
 * window, with a 45dp bar on top whose only control is a close button. Closing, whether by the
 * button or by popWebViewFromBackStack once history is exhausted, goes to the controller's
 * removeNewClosableWebViewAndResumeOffer(true). Navigation also goes through the same controller.
 * Both page starts and URL overrides call startNewActivityIfApplicable, so the controller decides
 * which URLs leave the WebView.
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

public class DraraTixWebViewWithClosableNavBar extends LinearLayout {
    /**
     * These ids are generated once, when the class loads, so every instance of this layout reuses
     * the same four ids.
     */
    public static final int DRARATIX_NEW_WINDOW_LINEAR_LAYOUT = Utils.generateViewIdCompat();
    public static final int DRARATIX_NEW_WINDOW_NAVBAR = Utils.generateViewIdCompat();
    public static final int DRARATIX_NEW_WINDOW_NAVBAR_CLOSE_BUTTON = Utils.generateViewIdCompat();
    public static final int DRARATIX_NEW_WINDOW_WEBVIEW = Utils.generateViewIdCompat();
    private final WebView webView;

    public DraraTixWebViewWithClosableNavBar(Activity activity, final DraraTixBaseViewController draraTixBaseViewController, WebView webView) {
        super(activity);

        setId(DRARATIX_NEW_WINDOW_LINEAR_LAYOUT);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        // build up top bar
        RelativeLayout navBar = new RelativeLayout(activity);
        navBar.setId(DRARATIX_NEW_WINDOW_NAVBAR);
        navBar.setBackgroundColor(Color.BLACK);
        // build close button
        RelativeLayout.LayoutParams closeButtonLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        closeButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeButtonLayout.setMargins(DraraTixViewUtilities.convertDpToPixel(10, activity), 0, 0, 0);
        DraraTixCloseButton closeButton = new DraraTixCloseButton(activity);
        closeButton.setId(DRARATIX_NEW_WINDOW_NAVBAR_CLOSE_BUTTON);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DraraTixLog.d("Closing new window.");
                draraTixBaseViewController.removeNewClosableWebViewAndResumeOffer(true);
            }
        });
        navBar.addView(closeButton, closeButtonLayout);

        this.webView = webView;
        this.webView.setId(DRARATIX_NEW_WINDOW_WEBVIEW);
        // JavaScript and DOM storage are switched on for the very WebView the caller passed in.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The controller's boolean is dropped here, so a page that has already started is
                // only reported, not stopped, by this callback.
                draraTixBaseViewController.startNewActivityIfApplicable(view, url, true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requestedUrl) {
                // Returning the controller's result lets it cancel the WebView's own load: true
                // means the WebView does not load the URL.
                return draraTixBaseViewController.startNewActivityIfApplicable(view, requestedUrl, true);
            }
        });

        int topBarHeightInPixels = DraraTixViewUtilities.convertDpToPixel(45, activity);
        addView(navBar, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, topBarHeightInPixels));
        // The bar is added first, so it sits on top, and the WebView takes the area below it.
        addView(this.webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Goes back in the web view history, or closes the new window when there is no history left.
     * @param draraTixBaseViewController controller that closes the new window
     * @return always true
     */
    public boolean popWebViewFromBackStack(DraraTixBaseViewController draraTixBaseViewController) {
        if (webView.canGoBack()) {
            DraraTixLog.d("DraraTixWebViewWithClosableNavBar WebView going back. WebView going back.");
            webView.goBack();
        } else {
            DraraTixLog.d("DraraTixWebViewWithClosableNavBar - hiding and showing primary.");
            draraTixBaseViewController.removeNewClosableWebViewAndResumeOffer(true);
        }
        return true;
    }

    public void notifyTransportOfWebView(Message msg) {
        // msg.obj must be a WebViewTransport, as in the message that
        // WebChromeClient.onCreateWindow passes. The WebView has to be set on it before
        // sendToTarget so that the new window's content loads into this view.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
        transport.setWebView(webView);
        msg.sendToTarget();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }
}
