/*
 * NavigationState named NAVIGATION_BLOCKED, normally used through its shared static INSTANCE.
 */
package com.draratix.android.sdk.utility;

public final class NavigationBlocked extends NavigationState {
    public NavigationBlocked() {
        super("NAVIGATION_BLOCKED");
    }

    public static final NavigationBlocked INSTANCE = new NavigationBlocked();
}
