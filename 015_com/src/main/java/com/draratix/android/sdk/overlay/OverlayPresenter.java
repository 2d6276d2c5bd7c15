package com.draratix.android.sdk.overlay;

import android.content.Context;

import com.draratix.android.sdk.banner.AdPresenter;
import com.draratix.android.sdk.utility.Disposable;

import org.jetbrains.annotations.Nullable;

/**
 * Presenter for the overlay.
 */
public interface OverlayPresenter extends AdPresenter<OverlayView>, Disposable {

    /**
     * Attach this presenter to the given context.
     */
    void attach(@Nullable Context context);

    /**
     * Set a listener for the Overlay Event.
     */
    void setEventListener(@Nullable OverlayEventListener overlayEventListener);

    /**
     * Requests that the Overlay be shown.
     */
    void show();

    /**
     * Requests that the Overlay be hidden.
     */
    void hide();

    /**
     * Requests that the Overlay be closed.
     */
    void close();

    /**
     * Handles a back press.
     */
    void onBackPressed();

    /**
     * Pauses the presenter.
     */
    void pause();

    /**
     * Resumes the presenter.
     */
    void resume();

    /**
     * Destroys resources associated with this presenter.
     */
    void destroy();
}
