/*
 * Base for receivers of offer-page JavaScript events: subclasses must handle every event, while
 * log has a default that writes the page's message to the SDK debug log.
 */
package com.draratix.android.sdk.utility;

/**
 * Listener for JavaScript events
 */
public abstract class OnJSEventListener {

    /**
     * Name under which the JavaScript bridge object is meant to be registered in the WebView.
     */
    public static final String JS_INTERFACE = "AndroidOfferViewerJavascriptInterface";

    public abstract void pageReady();
    public abstract void payoutComplete();
    public abstract void setRecoveryUrl(String url);
    public abstract void closeOfferViewer();
    public abstract void throwBoomerang(String json);
    public abstract void notifyVideoEnd();
    public abstract void onError();
    public abstract void offerDidComplete();

    public void log(String msg) {
        final String log = "Log message: [";
        // Splitting on the system line separator logs each line of a multi-line message on its
        // own, between "[" and "]" markers.
        String[] debug = msg.split(System.getProperty("line.separator"));
        DraraTixLog.d(log);
        for (int i = 0; i < debug.length; i++) {
            DraraTixLog.d(debug[i]);
        }
        DraraTixLog.d("]");
    }
}
