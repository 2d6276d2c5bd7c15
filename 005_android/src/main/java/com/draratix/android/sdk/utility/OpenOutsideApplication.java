package com.draratix.android.sdk.utility;

/**
 * Decision to open the currently loaded URL outside the SDK by opening an android activity
 * that would handle the URL scheme
 *
 */
public final class OpenOutsideApplication extends NavigationDecision {
    /**
     * Shared instance, returned for OPEN_OUTSIDE_APPLICATION whatever url the decision carries.
     */
    public final static OpenOutsideApplication INSTANCE = new OpenOutsideApplication();
    public OpenOutsideApplication() {
        super("OPEN_OUTSIDE_APPLICATION");
    }
}
