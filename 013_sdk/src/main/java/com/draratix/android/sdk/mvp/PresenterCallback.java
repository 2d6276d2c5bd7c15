package com.draratix.android.sdk.mvp;

/**
 * Presenter Callback which can be passed to any view to use callbacks with the Presenter.
 */
public interface PresenterCallback {

    /**
     * Tells the Presenter to show a message
     * @param message The message to show.
     */
    void showMessage(String message);
}
