/*
 * Holds fixed build flags and the API base URL; only the URL can change, replaced through
 * setApiBaseUrlForTest and read back by getBaseUrl.
 */
package com.draratix.android.sdk.utility;

public class DraraTixProperties {

    private static String baseUrl = "https://marketplace.example/";

    public static final String version = "146";
    public static final boolean debug = false;
    public static final boolean isRunningUnitTests = false;
    public static final boolean isRunningAndroidTest = false;

    public static void setApiBaseUrlForTest(String newBaseUrl) {
        baseUrl = newBaseUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
