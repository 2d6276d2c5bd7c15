/*
 * Ad session state callbacks, each receiving the non-null session id, fired when the ad is
 * cleared, when it expires and when an impression is recorded.
 */
package com.draratix.android.sdk.placement;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;

/**
 * The ad state listener
 *
 */
public interface AdStateListener {

    @RetainMethodSignature
    void onAdCleared(@NotNull String sessionId);

    @RetainMethodSignature
    void onAdExpired(@NotNull String sessionId);

    @RetainMethodSignature
    void adImpression(@NotNull String sessionId);
}
