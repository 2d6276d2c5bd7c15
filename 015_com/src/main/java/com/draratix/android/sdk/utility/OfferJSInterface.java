/*
 * The same bridge pattern for the offer viewer page. Ten JavaScript-callable methods each forward
 * to the OnJSEventListener from setOnJSEventListener, or do nothing when none is set. Because
 * OnJSEventListener supplies default bodies, a listener overrides only the events it handles. The
 * calls arrive on the WebView's background thread.
 */
package com.draratix.android.sdk.utility;

import android.webkit.JavascriptInterface;

public class OfferJSInterface {
    public static final String JS_INTERFACE = "AndroidOfferViewerJavascriptInterface";

    private OnJSEventListener listener;

    @JavascriptInterface public void pageReady() {
        if (listener != null) { listener.pageReady(); }
    }

    @JavascriptInterface public void payoutComplete() {
        if (listener != null) { listener.payoutComplete(); }
    }

    @JavascriptInterface public void setRecoveryUrl(String url) {
        if (listener != null) { listener.setRecoveryUrl(url); }
    }

    @JavascriptInterface public void log(String text) {
        if (listener != null) { listener.log(text); }
    }

    @JavascriptInterface public void closeOfferViewer() {
        if (listener != null) { listener.closeOfferViewer(); }
    }

    @JavascriptInterface public void throwBoomerang(String webTrafficObjectString) {
        if (listener != null) { listener.throwBoomerang(webTrafficObjectString); }
    }

    @JavascriptInterface public void notifyVideoEnd() {
        if (listener != null) { listener.notifyVideoEnd(); }
    }

    @JavascriptInterface public void onError() {
        if (listener != null) { listener.onError(); }
    }

    @JavascriptInterface public void offerDidComplete() {
        if (listener != null) { listener.offerDidComplete(); }
    }

    /**
     * The JavaScript name differs from the listener method it calls, onDraraTixFailedToLoadError.
     */
    @JavascriptInterface public void draratixFailedToLoadError() {
        if (listener != null) { listener.onDraraTixFailedToLoadError(); }
    }

    public void setOnJSEventListener(OnJSEventListener listener) {
        this.listener = listener;
    }

}
