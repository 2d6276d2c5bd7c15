/*
 * NavigationState named OPEN_OUTSIDE_APPLICATION, normally used through its shared static
 * INSTANCE.
 */
package com.draratix.android.sdk.utility;

public final class OpenOutsideApplication extends NavigationState {
    public OpenOutsideApplication () {
        super("OPEN_OUTSIDE_APPLICATION");
    }

    public static final OpenOutsideApplication INSTANCE = new OpenOutsideApplication ();
}
