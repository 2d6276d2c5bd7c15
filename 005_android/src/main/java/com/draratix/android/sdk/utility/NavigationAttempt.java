package com.draratix.android.sdk.utility;

/**
 * Navigation attempt data: the url and whether it is loaded in the main frame
 *
 */
public final class NavigationAttempt extends AdvertisingIdResult {
    /**
     * False when the navigation happens inside a child frame.
     */
    public final boolean isMainFrame;
    public final String url;

    public NavigationAttempt(boolean isMainFrame, String url) {
        this.url = url;
        this.isMainFrame = isMainFrame;
    }

}
