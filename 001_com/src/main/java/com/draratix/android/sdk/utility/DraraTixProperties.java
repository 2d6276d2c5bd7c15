package com.draratix.android.sdk.utility;

/**
 * A class used for accessing properties of the SDK at a build level
 */
public class DraraTixProperties {
    public static final String version = "70";
    /**
     * With debug false, v and d only fill the buffer and never reach logcat.
     */
    public static final boolean debug = false;

    public static final boolean isRunningUnitTests = false;

    /**
     * Always throws in this build, so tests cannot change the base URL.
     */
    public static void setApiBaseUrlForTest(String apiBaseUrl) {
        throw new IllegalStateException("Cannot change base url in release mode!");
    }

    public static final boolean isRunningCalabash = false;

    /**
     * Callers add paths straight onto this, so it keeps its trailing slash.
     */
    private static String baseUrl = "https://marketplace-android-b70.example/";

    public static String getBaseUrl() {
        return baseUrl;
    }

}
