/*
 * Forwards five WebViewClient callbacks to one listener set through
 * setDraraTixWebViewClientListener: page start, page finish, SSL error, load error and URL
 * override. Every override calls the listener without a null check, so the listener must be set
 * before this client is attached to a WebView. Other WebViewClient callbacks keep their default
 * behaviour.
 */
package com.draratix.android.sdk.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Wrapper class for customized WebViewClient.
 */
public class DraraTixWebViewClient extends WebViewClient {
    /**
     * Object holding the methods we want to wrap.
     */

    DraraTixWebViewClient.DraraTixWebViewClientListener listener;

    /**
     * The SSL callback does not call the superclass, so the listener alone decides the outcome by
     * calling proceed or cancel on the handler it is given.
     */
    public interface DraraTixWebViewClientListener {
        void onWebViewClientPageFinished(WebView webView, String url);
        void onWebViewClientReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);
        void onWebViewClientReceivedError(WebView webView, int errorCode, String description, String failingUrl);
        boolean shouldOverrideUrlLoading(WebView webView, String url);
        void onPageStarted(WebView webView, String url, Bitmap bitmap);
    }

    public DraraTixWebViewClient() {

    }

    public void setDraraTixWebViewClientListener(DraraTixWebViewClient.DraraTixWebViewClientListener listener) {
        this.listener = listener;
    }

    // We define just the methods we are interested in.
    @Override
    public void onPageFinished(WebView webView, String url) {
        listener.onWebViewClientPageFinished(webView, url);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        listener.onWebViewClientReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Only the older four-argument error callback is overridden here, and its description is
        // prefixed; for example "timeout" reaches the listener as "deprecated onReceivedError -
        // timeout".
        listener.onWebViewClientReceivedError(webView, errorCode, "deprecated onReceivedError - " + description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The listener's answer is returned unchanged: true keeps the WebView from loading the URL
        // itself.
        return listener.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        listener.onPageStarted(webView, url, bitmap);
    }
}
