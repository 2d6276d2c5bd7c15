/*
 * NavigationState named NAVIGATION_ALLOWED, normally used through its shared static INSTANCE.
 */
package com.draratix.android.sdk.utility;

public final class NavigationAllowed extends NavigationState {
    public NavigationAllowed() {
        super("NAVIGATION_ALLOWED");
    }
    public static final NavigationAllowed INSTANCE = new NavigationAllowed();
}
