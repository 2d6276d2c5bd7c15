package com.draratix.android.sdk.fullscreen;

import com.draratix.android.sdk.core.ActivityResultData;
import com.draratix.android.sdk.core.ControllerCallbacks;

import java.util.ArrayList;

/**
 * Adds the navigation, loading, dialog and lifecycle operations of the full screen view to the
 * activity-result and controller callbacks.
 */
public interface FullScreenController extends ActivityResultData, ControllerCallbacks {
    /** Returns the url of the current page. */
    String getPageUrl();

    /**
     * Returns if the view can be closed.
     *
     * @return if the view can be closed.
     */
    boolean isClosable();

    /**
     * Whether the view controller is currently loading.
     *
     * @return if the view controller is loading.
     */
    boolean isLoading();

    /**
     * Whether forward navigation is possible; goForward performs it.
     */
    boolean isForwardEnabled();

    /** Show a cancel dialog. */
    void showCloseDialog();

    /**
     * Sets the url that should be loaded.
     *
     * @param url The url to load.
     */
    void loadUrl(String url);

    /**
     * Sets a closable parameter
     */
    void setClosable(boolean closable);

    /**
     * Both values are plain ints. No range is enforced at this level.
     */
    void setProgress(int progress, int visibility);

    /** Dismiss a cancel dialog. */
    void dismissCloseDialog();

    /**
     * Raw ArrayList, so the element type is not checked by the compiler and callers must agree on
     * it.
     */
    void showOptions(ArrayList options, int selected);

    /**
     * Called when a go back action is triggered in WebTraffic
     */
    void goBack();

    /** Reloads the current page. */
    void refresh();

    /** Puts the FullscreenActivity into a state of being closed. */
    void close();

    void showLoadingIndicator();

    void hideLoadingIndicator();

    void dismissDialog();

    void setOrientation(int orientation);

    void handleBackPressed();

    void stop();

    void goForward();

    /** Destroys the {@link FullScreenController}. */
    void onDestroy();
}
