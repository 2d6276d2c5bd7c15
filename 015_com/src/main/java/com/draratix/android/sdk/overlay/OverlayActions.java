package com.draratix.android.sdk.overlay;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Actions the overlay view carries out for the ad, from opening browsers and share sheets to
 * saving photos. Methods taking a Continuation are suspending functions seen from Java; they may
 * return a suspension marker instead of a value, so callers must go through the coroutine
 * machinery.
 */
public interface OverlayActions {

    /**
     * Sets a flag indicating if the overlay is displayed to the user
     */
    void setOverlayPresented(boolean presented);

    /**
     * Show the DraraTix browser with a back button.
     *
     * @param url the url to open.
     * @param navigation the navigation type
     */
    void showDraraTixBrowser(@NotNull String url, @NotNull String navigation);

    /**
     * Show a platform browser with the given url. This opens a browser external to the application.
     *
     * @param url the url to open.
     */
    void showPlatformBrowser(@NotNull String url);

    /**
     * Open the given url outside of the application.
     *
     * @param url the url.
     */
    void openOutsideApplication(@NotNull String url);

    /**
     * Handles opening the OS share sheet with the given action.
     *
     * @param dataString the data for the share action
     */
    void openShareSheet(@NotNull String dataString);

    /**
     * Create a calendar event.
     *
     * @param data the calendar data.
     */
    void createCalendarEvent(@NotNull String data);

    /**
     * Notifies that the DraraTix browser has been closed.
     */
    void draraTixBrowserClosed();

    /**
     * Handles saving a photo to the external storage.
     *
     * @param imageUrl the photo url
     */
    @Nullable
    Object savePhoto(@NotNull String imageUrl, @NotNull Continuation<? super Unit> continuation);
}
