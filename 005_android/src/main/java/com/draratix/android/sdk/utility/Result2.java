package com.draratix.android.sdk.utility;

/**
 * generic data class with multiple different implementations that represent the possible results
 * of an operation that returns data, be it successful or otherwise
 *
 */
public abstract class Result2 {
}
