package com.draratix.android.sdk.utility;

/**
 * A class to contain constants used by the underlying library, including default base url, current version of the SDK, etc.
 */
public class DraraTixProperties {
    
    /*
     * Version string to reflect the current version.
     */
    public static final String version = "100";

    /**
     * The following three variables are used to distinguish between environments.
     */
    public static final boolean debug = false;
    /**
     * These flags, like debug, are constants; changing them needs a rebuild.
     */
    public static final boolean isRunningUnitTests = false;
    public static final boolean isRunningAndroidTest = false;

    private static String baseUrl = "https://api.adsdk.example/";

    /**
     * Set the base url of the API. This will only work if debug is enabled.
     */
    public static void setApiBaseUrlForTest(final String url) {

        // debug is a compile-time false here, so any call throws IllegalStateException and the
        // base url stays fixed.
        if (DraraTixProperties.debug) {
            DraraTixProperties.baseUrl = url;
        }
        else {
            throw new IllegalStateException("Cannot change base url in release mode!");
        }
    }

    /**
     * Get the base url of the API.
     */
    public static String getBaseUrl() {

        return DraraTixProperties.baseUrl;
    }

}
