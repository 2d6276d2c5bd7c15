/*
 * Failed operation result holding a message, a numeric code and an optional cause.
 */
package com.draratix.android.sdk.utility;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Operation result value that represents a failed operation
 *
 */
public final class ResultFailure extends Result2 {
    public final int code;
    public final Throwable cause;
    @NotNull
    public final String message;

    public ResultFailure(@NotNull String message, int code, @Nullable Throwable error) {
        this.message = message;
        this.code = code;
        this.cause = error;
        // Each failure is logged at debug level with its code and message as soon as it is
        // created.
        DraraTixLog.d("Result.Failure", "Failure( code = " + code + ", message = " + message + " )");
    }

}
