/*
 * Bridges a fixed set of JavaScript calls from an offer page in a WebView to the OnJSEventListener
 * given through setOnJSEventListener, passing arguments through unchanged. Every method
 * dereferences the listener, so it must be set before the page runs any bridge call. Calls come in
 * on the WebView's JavaScript bridge thread, not the main thread.
 */
package com.draratix.android.sdk.utility;

import android.webkit.JavascriptInterface;

/**
 * Added to WebView at creation to allow calls from Javascript to Java Android WebView wrapper
 */
public class OfferJSInterface {

    /**
     * Null until setOnJSEventListener is called.
     */
    private OnJSEventListener listener;

    @JavascriptInterface
    public void pageReady() {
        listener.pageReady();
    }

    @JavascriptInterface
    public void payoutComplete() {
        listener.payoutComplete();
    }

    @JavascriptInterface
    public void setRecoveryUrl(String url) {
        listener.setRecoveryUrl(url);
    }

    /**
     * Handled by OnJSEventListener.log, which subclasses may override.
     */
    @JavascriptInterface
    public void log(String msg) {
        listener.log(msg);
    }

    @JavascriptInterface
    public void closeOfferViewer() {
        listener.closeOfferViewer();
    }

    @JavascriptInterface
    public void throwBoomerang(String json) {
        listener.throwBoomerang(json);
    }

    @JavascriptInterface
    public void notifyVideoEnd() {
        listener.notifyVideoEnd();
    }

    @JavascriptInterface
    public void onError() {
        listener.onError();
    }

    @JavascriptInterface
    public void offerDidComplete() {
        listener.offerDidComplete();
    }

    public void setOnJSEventListener(final OnJSEventListener listener) {
        this.listener = listener;
    }
}
