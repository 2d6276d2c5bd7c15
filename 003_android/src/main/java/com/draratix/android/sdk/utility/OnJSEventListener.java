/*
 * Callback set for the offer viewer's JavaScript bridge; all members except log are abstract, and
 * JS_INTERFACE holds a name string for the bridge.
 */
package com.draratix.android.sdk.utility;

public abstract class OnJSEventListener {
    public static final String JS_INTERFACE = "AndroidOfferViewerJavascriptInterface";

    public abstract void payoutComplete();

    public abstract void closeOfferViewer();

    public abstract void pageReady();

    public abstract void setRecoveryUrl(String uri);

    public abstract void throwBoomerang(String uri);

    public abstract boolean nativePlayerReady();

    /**
     * Splits the message on the system line separator (treated as a regex) and logs each piece
     * between bracket markers; with a "\n" separator, "a\nb" logs "Log message: [", "a", "b", "]".
     */
    public void log(String message) {
        String newlineRegex = System.getProperty("line.separator");
        String[] split = message.split(newlineRegex);
        DraraTixLog.d("Log message: [");
        for (int i = 0; i < split.length; i++) {
            DraraTixLog.d(split[i]);
        }
        DraraTixLog.d("]");
    }

    public abstract void onProsceniumElementExist(boolean prosceniumContainerExist);
}
