package com.draratix.android.sdk.utility;

import org.jetbrains.annotations.NotNull;

/**
 * The console the core script logs to.
 */
public interface JsConsole {
    void log(@NotNull String message);

    void warn(@NotNull String message);

    void debug(@NotNull String message);

    void error(@NotNull String message);

    @NotNull
    String messages();
}
