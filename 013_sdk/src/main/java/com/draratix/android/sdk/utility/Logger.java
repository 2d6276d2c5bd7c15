/*
 * Logging interface with error, debug, warn and plain log calls, each taking a non-null message.
 * messages() returns a non-null String.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;

public interface Logger {

    @RetainMethodSignature
    void error(@NotNull String str);

    @RetainMethodSignature
    void debug(@NotNull String str);

    @RetainMethodSignature
    void warn(@NotNull String str);

    @RetainMethodSignature
    void log(@NotNull String str);

    @RetainMethodSignature
    @NotNull
    String messages();
}
