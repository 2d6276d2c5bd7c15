/*
 * Result2 variant that holds any single Object value; null is stored as given.
 */
package com.draratix.android.sdk.utility;

public final class ResultValue extends Result2 {

    public final Object value;

    public ResultValue(Object value) {
        this.value = value;
    }
}
