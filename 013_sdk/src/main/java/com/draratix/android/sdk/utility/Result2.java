package com.draratix.android.sdk.utility;

/**
 * Use this to pass values without awkward casting
 */
public abstract class Result2 {}
