package com.draratix.android.sdk.fullscreen;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interface representing the available functionality for handling web traffic based ad
 * experiences. The web traffic functions do nothing by default.
 */
public interface WebTrafficEventHandler {
    /**
     * These two setters have no default, unlike every other method here. Every implementer must
     * provide them, and FullscreenActions redeclares them.
     */
    @RetainMethodSignature
    void setForwardButtonEnabled(boolean enabled);

    @RetainMethodSignature
    void setBackButtonEnabled(boolean enabled);

    /**
     * Shows the web traffic header.
     */
    @RetainMethodSignature
    default void showWebTrafficHeader(int pageCount) {
    }

    /**
     * Configure the web traffic page title.
     *
     * @param url The url of the page to load.
     * @param pageIndex The index of the page in the header's page indicator.
     * @param userAgent The user agent to load the page with, or null to keep the current one.
     */
    @RetainMethodSignature
    default void loadWebTrafficPage(@NotNull String url, int pageIndex, @Nullable String userAgent) {
    }

    /**
     * Loads the thank you page.
     *
     * @param url The Url of the desired page represented as a {@code String}.
     */
    @RetainMethodSignature
    default void loadThankYouPage(@NotNull String url) {
    }

    /**
     * Tells the sdk to skip the thank you page.
     *
     * @param useDefaultEndPage if the thank you page should be skipped.
     */
    @RetainMethodSignature
    default void skipThankYouPage(boolean useDefaultEndPage) {
    }

    /**
     * Tells the sdk to show a next button.
     */
    @RetainMethodSignature
    default void showNextButton() {
    }

    /**
     * Tells the sdk to show a finish button.
     */
    @RetainMethodSignature
    default void showFinishButton() {
    }

    /**
     * Start a countdownTimer in the header.
     *
     * @param duration A integer representing the duration in seconds.
     */
    @RetainMethodSignature
    default void startCountDownTimer(int duration) {
    }

    /**
     * Pause the countDownTimer.
     */
    @RetainMethodSignature
    default void pauseCountDownTimer() {
    }

    /**
     * Resume the countDownTimer.
     */
    @RetainMethodSignature
    default void resumeCountDownTimer() {
    }
}
