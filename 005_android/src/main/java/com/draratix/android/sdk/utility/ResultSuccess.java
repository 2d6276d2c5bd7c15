package com.draratix.android.sdk.utility;

/**
 * Operation result value that represents a successful operation and wraps it returned [data]
 *
 */
public final class ResultSuccess extends Result2 {
    /**
     * The operation's output as is. May be null.
     */
    public final Object data;

    public ResultSuccess(Object data) {
        this.data = data;
    }

}
