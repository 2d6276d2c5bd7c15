/*
 * Serves the throwaway WebView made by onCreateWindow. It intercepts that view's first navigation,
 * passes the URL to the presenter's popupHandler, and stops the popup from loading it. The chrome
 * client's presenter must be a WebViewPresenter.
 */
package com.draratix.android.sdk.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratix.android.sdk.utility.DraraTixLog;

/**
 * A WebViewClient that is responsible for the logic related to onCreateWindow within the DraraTixChromeClient.
 */
public final class PopupWebViewClient extends WebViewClient {

    public final WebView webView;
    public final DraraTixChromeClient chromeClient;

    public PopupWebViewClient(WebView webView, DraraTixChromeClient chromeClient) {
        this.webView = webView;
        this.chromeClient = chromeClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Replacing this client with a plain WebViewClient means only the first navigation is
        // intercepted; later loads in the popup proceed normally.
        this.webView.setWebViewClient(new WebViewClient());

        WebViewPresenter presenter = (WebViewPresenter) chromeClient.presenter;
        DraraTixLog.d("DraraTixWebViewPresenter", "onCreateWindow " + url);
        presenter.popupHandler.onCreateWindow(url);
        // Returning true cancels the load inside the popup, so the URL is handled only by
        // popupHandler.
        return true;
    }
}
