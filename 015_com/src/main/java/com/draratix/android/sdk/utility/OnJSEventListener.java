/*
 * Base for offer-page event handlers. Every event is a no-op except log, which splits the message
 * on the system line separator and writes each line between "Log message: [" and "]" debug lines.
 */
package com.draratix.android.sdk.utility;

public abstract class OnJSEventListener {
    public void payoutComplete() {}
    public void log(String message) {
        String[] split = message.split(System.getProperty("line.separator"));
        DraraTixLog.d("Log message: [");
        for (int i = 0; i < split.length; i++) {
            DraraTixLog.d(split[i]);
        }
        DraraTixLog.d("]");
    }
    public void closeOfferViewer() {}
    public void pageReady() {}
    public void setRecoveryUrl(String url) {}
    public void throwBoomerang(String webTrafficObjectString) {}
    public void notifyVideoEnd() {}
    public void onError() {}
    public void offerDidComplete() {}
    public void onDraraTixFailedToLoadError() {}
}
