package com.draratix.android.admobadapter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.draratix.android.admobadapter";
  public static final String BUILD_TYPE = "release";
  public static final int DRARATIX_ADMOB_BUILD_NUMBER = 502;
  public static final java.lang.String DRARATIX_ADMOB_VERSION = "6.0.3.2";
}
