/*
 * Bridge object whose @JavascriptInterface methods can be called from page JavaScript. Each method
 * forwards unchanged to the OnJSEventListener given to setOnJSEventListener.
 */
package com.draratix.android.sdk.utility;

import android.webkit.JavascriptInterface;

public class OfferJSInterface {
    /**
     * Stays null until setOnJSEventListener is called, so that call must come before the page
     * invokes any bridge method, or the forwarding call throws a NullPointerException.
     */
    private OnJSEventListener jsEventListener;

    public OfferJSInterface() {
    }

    @JavascriptInterface
    public void onProsceniumElementExist(boolean prosceniumContainerExist) {
        jsEventListener.onProsceniumElementExist(prosceniumContainerExist);
    }

    @JavascriptInterface
    public void throwBoomerang(String uri) {
        jsEventListener.throwBoomerang(uri);
    }

    @JavascriptInterface
    public void closeOfferViewer() {
        jsEventListener.closeOfferViewer();
    }

    @JavascriptInterface
    public void log(String message) {
        jsEventListener.log(message);
    }

    /**
     * This is the only bridge method that returns a value, so the listener's answer goes straight
     * back to the JavaScript caller.
     */
    @JavascriptInterface
    public boolean nativePlayerReady() {
        return jsEventListener.nativePlayerReady();
    }

    @JavascriptInterface
    public void setRecoveryUrl(String url) {
        jsEventListener.setRecoveryUrl(url);
    }

    @JavascriptInterface
    public void pageReady() {
        jsEventListener.pageReady();
    }

    @JavascriptInterface
    public void payoutComplete() {
        jsEventListener.payoutComplete();
    }

    /**
     * Replaces any earlier listener; later calls from the page go to the new one.
     */
    public void setOnJSEventListener(OnJSEventListener listener) {
        this.jsEventListener = listener;
    }
}
