package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;

/**
 * A native timer to invoke a callback on the JS side. Timers are managed by an identifier.
 */
public interface NativeTimerBridge {
    /**
     * Starts a native timer to trigger a given callback after a delay.
     *
     * @param identifier The identifier tied to the timer.
     * @param delay The delay.
     * @param method The method name to be called
     */
    @RetainMethodSignature
    void startNativeTimer(@NotNull String identifier, long delay, @NotNull String method);

    /**
     * Updates an active native timer with a new delay.
     *
     * @param identifier The timer identifier.
     * @param delay The new timer delay.
     */
    @RetainMethodSignature
    void updateTimer(@NotNull String identifier, long delay);

    /**
     * Stops an active timer matching the identifier.
     *
     * @param identifier The timer identifier.
     */
    @RetainMethodSignature
    void stopTimer(@NotNull String identifier);
}
