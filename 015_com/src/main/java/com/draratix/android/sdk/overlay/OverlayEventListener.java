package com.draratix.android.sdk.overlay;

/**
 * Listens for events on the overlay.
 */
public interface OverlayEventListener {

    /**
     * OverlayView has been presented to the user.
     */
    void onOverlayPresented();

    /**
     * Overlay has been closed.
     */
    void onOverlayClosed();

    /**
     * A user is being presented content outside of the Overlay
     */
    void onOutsideAppPresented();
}
