package com.draratix.android.sdk.overlay;

import com.draratix.android.sdk.banner.BannerHost;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for the view used to show the Overlay.
 */
public interface OverlayView extends BannerHost, OverlayActions, OverlayActivityListener {

    /**
     * Controls the visibility of the toolbar.
     *
     * @param shouldShow whether the toolbar should be shown
     */
    void setToolbarVisible(boolean shouldShow);

    /**
     * Sets the title text.
     */
    void setTitleText(@NotNull String title);

    /**
     * Controls the visibility of the close button.
     */
    void setCloseVisible(boolean visible);

    /**
     * Controls the visibility of the loading view.
     */
    void setLoadingVisible(boolean visible);

    /**
     * Shows an error screen for the Overlay.
     */
    void showErrorScreen();

    /**
     * Dismisses the view.
     */
    void dismiss();

    /**
     * Requests permission to use sensitive device capabilities from the user.
     */
    void requestPermissions(@NotNull String[] permissions, int requestCode);
}
