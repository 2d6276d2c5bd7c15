package com.draratix.android.sdk.utility;

/**
 * Decision to allow a URL navigation in a webview to continue
 *
 */
public final class NavigationAllowed extends NavigationDecision {
    /**
     * Shared instance. The parser also returns it for unknown or unreadable decisions.
     */
    public static final NavigationAllowed INSTANCE = new NavigationAllowed();
    public NavigationAllowed() {
        super("NAVIGATION_ALLOWED");
    }
}
