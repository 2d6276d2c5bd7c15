package com.draratix.android.maxadapter;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String DRARATIX_MAX_ADAPTER_BUILD_NUMBER = "9";
    public static final String DRARATIX_MAX_ADAPTER_VERSION = "6.4.5.0";
    public static final String DRARATIX_SDK_VERSION = "6.4.5";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.draratix.android.maxadapter";
}
