package com.draratix.android.sdk.fullscreen;

import com.draratix.android.sdk.annotation.RetainMethodSignature;
import com.draratix.android.sdk.core.BrowserCallbacks;
import com.draratix.android.sdk.core.DialogCallbacks;
import com.draratix.android.sdk.core.MediaCallbacks;
import com.draratix.android.sdk.core.MraidCallbacks;
import com.draratix.android.sdk.core.PermissionCallbacks;
import com.draratix.android.sdk.core.ShareCallbacks;

import org.jetbrains.annotations.NotNull;

/**
 * An interface that defines common operations and/or actions that should be
 * implemented across all full screen activities.
 */
public interface FullscreenActions extends WebTrafficEventHandler, ShareCallbacks, MediaCallbacks,
        BrowserCallbacks, DialogCallbacks, MraidCallbacks, PermissionCallbacks {
    /**
     *  Opens a share sheet.
     * @param sharedUrl a url represented as a {@code String}.
     */
    @Override
    @RetainMethodSignature
    void openShareSheet(@NotNull String sharedUrl);

    /**
     *  Creates a calendar event.
     * @param calendarJSON a JSON representation of calendar event as a {@code String}.
     */
    @Override
    @RetainMethodSignature
    void createCalendarEvent(@NotNull String calendarJSON);

    /**
     *  @param pictureData the picture to store.
     */
    @Override
    @RetainMethodSignature
    void storePicture(@NotNull String pictureData);

    /**
     *  @param enabled whether the forward button is enabled.
     */
    @Override
    @RetainMethodSignature
    void setForwardButtonEnabled(boolean enabled);

    /**
     *  @param enabled whether the back button is enabled.
     */
    @Override
    @RetainMethodSignature
    void setBackButtonEnabled(boolean enabled);

    /**
     *  @param useCustomClose whether a custom close button is used.
     */
    @Override
    @RetainMethodSignature
    void useCustomClose(boolean useCustomClose);


    /**
     * Tells the sdk to show a toast.
     *
     * @param duration duration to show the toast for.
     */
    @Override
    @RetainMethodSignature
    void showToast(int duration);

    @Override
    @RetainMethodSignature
    void setOrientationProperties(boolean allowOrientationChange, @NotNull String forceOrientation);

    /**
     * @param url a URL represented as a {@code String}
     */
    @Override
    @RetainMethodSignature
    void showPlatformBrowser(@NotNull String url);

    /**
     * @param command a data represented as a {@code String}
     */
    @Override
    @RetainMethodSignature
    void showDialog(@NotNull String command);

    /**
     * Tells the sdk to handle the permissions request.
     *
     * @param permission the permission to request,
     * @param callbackId the id for the callback.
     */
    @Override
    @RetainMethodSignature
    void permissionRequest(@NotNull String permission, int callbackId);

    /**
     * Tells the sdk to open the draratix browser.
     *
     * @param s The args of the event.
     */
    @Override
    @RetainMethodSignature
    void showDraraTixBrowser(@NotNull String s);

    /** Tells the sdk when the draratix browser is closed. */
    @Override
    @RetainMethodSignature
    void draraTixBrowserClosed();

    /** Tells the sdk to open the camera to capture image. */
    @Override
    @RetainMethodSignature
    void captureImage();

    /**
     * Tells the sdk to open an outside application.
     *
     * @param outsideOfAppUrl The url to open.
     */
    @Override
    @RetainMethodSignature
    void openOutsideApplication(@NotNull String outsideOfAppUrl);

    /** Tells the sdk to close the adExperience. */
    @RetainMethodSignature
    void closeAdExperience();

    /**
     * Tells the sdk to show an error dialog.
     *
     * @param error The error message to show.
     */
    @RetainMethodSignature
    void showErrorDialog(@NotNull String error);

    /**
     * Tells the sdk to set if this view should be closable.
     *
     * @param isClosable A boolean flag to determine if the activity can be closed.
     */
    @RetainMethodSignature
    void setClosable(boolean isClosable);

    /** Tells the sdk to report the power state. */
    @RetainMethodSignature
    void reportPowerState();

    /**
     * Tells the sdk to start a om session.
     *
     * @param vastData The necessary data from a vast payload.
     */
    @RetainMethodSignature
    void startOMSession(@NotNull String vastData);

    /** Tells the sdk to end the om session. */
    @RetainMethodSignature
    void endOMSession();

    /** Tells the sdk to dismiss the OfferCancellationDialog. */
    @RetainMethodSignature
    void dismissOfferCancellationDialog();

    /**
     * Tells the sdk to show a cancel dialog.
     *
     * @param title The title of the dialog.
     * @param body The body of the dialog.
     * @param button The button of the dialog.
     */
    @RetainMethodSignature
    void showCancelDialog(@NotNull String title, @NotNull String body, @NotNull String button);
}
