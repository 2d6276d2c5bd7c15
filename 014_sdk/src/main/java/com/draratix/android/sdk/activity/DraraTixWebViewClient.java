/*
 * A WebViewClient that passes four page callbacks straight to one listener and adds a prefix only
 * to error descriptions. setDraraTixWebViewClientListener must run before the client gets any
 * callback, because every override calls clientListener with no null check.
 */
package com.draratix.android.sdk.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DraraTixWebViewClient extends WebViewClient {

    DraraTixWebViewClientListener clientListener;

    public interface DraraTixWebViewClientListener {
        void onWebViewClientPageFinished(WebView webView, String url);

        void onWebViewClientReceivedError(WebView webView, int errorCode, String description,
                String failingUrl);

        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);
    }

    public void setDraraTixWebViewClientListener(DraraTixWebViewClientListener draraTixWebViewClientListener) {
        clientListener = draraTixWebViewClientListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        clientListener.onWebViewClientPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // The prefix marks errors that come through this int-code overload, so the listener can
        // tell them apart in its handling or logs.
        clientListener.onWebViewClientReceivedError(webView, errorCode, "deprecated onReceivedError - " + description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The listener's answer is returned as is. True means the WebView will not load the URL
        // itself.
        return clientListener.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        clientListener.onPageStarted(view, url, favicon);
    }
}
