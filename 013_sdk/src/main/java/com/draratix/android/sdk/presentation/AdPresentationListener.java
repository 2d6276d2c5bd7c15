/*
 * Callbacks that report an ad presentation's progress, each keyed by a non-null ad id: started,
 * finished, canceled, rewarded, display error, no ad, and required info.
 */
package com.draratix.android.sdk.presentation;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;

/**
 * The interface Ad presentation listener
 *
 */
public interface AdPresentationListener {

    @RetainMethodSignature
    void adCanceled(@NotNull String id);

    @RetainMethodSignature
    void adDisplayError(@NotNull String id, @NotNull String error);

    @RetainMethodSignature
    void adFinished(@NotNull String id);

    /**
     * The reward arrives as a currency name with an int amount in a single call.
     */
    @RetainMethodSignature
    void adRewarded(@NotNull String id, @NotNull String currency, int amount);

    @RetainMethodSignature
    void adStarted(@NotNull String id);

    /**
     * Along with the ad id, this also supplies the placement name and a location string.
     */
    @RetainMethodSignature
    void onDisplayAd(@NotNull String adId, @NotNull String placementName, @NotNull String urlOrPath);

    @RetainMethodSignature
    void showNoAd(@NotNull String id);

    @RetainMethodSignature
    void showRequiredInfo(@NotNull String id, @NotNull String requiredInfo);
}
