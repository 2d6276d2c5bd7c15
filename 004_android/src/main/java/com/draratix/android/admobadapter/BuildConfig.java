package com.draratix.android.admobadapter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String DRARATIX_ADMOB_VERSION = "6.2.0.1";
  public static final int DRARATIX_ADMOB_BUILD_NUMBER = 522;
  public static final String LIBRARY_PACKAGE_NAME = "com.draratix.android.admobadapter";
}
