package com.draratix.android;

/**
 * BuildConfig constants Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.draratix.android";
  public static final String BUILD_TYPE = "release";
  public static final String DRARATIX_VERSION = "6.4.7";
  public static final int DRARATIX_BUILD_NUMBER = 459;
  public static final String baseUrlHttps = "https://marketplace-android-b459.adsdk.example";
}
