/*
 * Holds compile-time constants: debug switches, a version string, and a base URL built by
 * inserting that string into a fixed host.
 */
package com.draratix.android.sdk.utility;

public class DraraTixProperties {

    public static final boolean debug = false;
    public static final String version = "56";
    public static final String baseUrl = "https://marketplace-android-b" + version + ".ads-platform.example/";
    public static final boolean isRunningCalabash = false;

}
