package com.draratix.android.sdk.utility;

/**
 * The advertising ID that gaidFetcher found: url holds the ID and isMainFrame whether the user
 * limited ad tracking.
 */
public final class NavigationAttempt extends AdvertisingIdResult {
    public final boolean isMainFrame;
    public final String url;

    public NavigationAttempt(boolean isMainFrame, String url) {
        this.url = url;
        this.isMainFrame = isMainFrame;
    }

}
