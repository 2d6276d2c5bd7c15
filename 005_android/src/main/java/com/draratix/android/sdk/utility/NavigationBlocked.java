package com.draratix.android.sdk.utility;

/**
 * Decision to block a URL navigation in a webview to continue
 *
 */
public final class NavigationBlocked extends NavigationDecision {
    /**
     * Shared instance, returned for NAVIGATION_BLOCKED.
     */
    public static final NavigationBlocked INSTANCE = new NavigationBlocked();
    public NavigationBlocked() {
        super("NAVIGATION_BLOCKED");
    }
}
