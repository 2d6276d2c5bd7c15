package com.draratix.android.sdk.overlay;

import com.draratix.android.sdk.annotation.RetainMethodSignature;
import com.draratix.android.sdk.core.ViewEvents;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * The overridden ViewEvents methods keep RetainMethodSignature so their signatures survive
 * shrinking.
 */
public interface OverlayController extends ViewEvents {
    /**
     * Clears the presented state of the overlay.
     */
    void onOverlayDismissed();

    /**
     * Shows a DraraTix Browser session for the given value.
     *
     * @param viewModelIdentifier The key of the DraraTix Browser session.
     */
    void showDraraTixBrowser(String viewModelIdentifier);

    /**
     * Shows a Platform Browser session with a given url.
     *
     * @param url The URL to load in the Platform Browser.
     */
    void showPlatformBrowser(String url);

    /**
     * Notifies that the DraraTix Browser has been closed.
     */
    void draraTixBrowserClosed();

    /**
     * Runs the store picture task for the given url.
     *
     * @param url The image file URL
     */
    Object runBrowserTask(String url, Continuation continuation);

    @Override
    @RetainMethodSignature
    void openShareSheet(@NotNull String text);

    @Override
    @RetainMethodSignature
    void createCalendarEvent(@NotNull String eventData);

    @Override
    @RetainMethodSignature
    void storePicture(@NotNull String url);

    @Override
    @RetainMethodSignature
    void showToast(int id);

    @Override
    @RetainMethodSignature
    void openOutsideApplication(@NotNull String url);
}
