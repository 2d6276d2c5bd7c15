package com.draratix.android.sdk.activity;

import android.view.ViewTreeObserver;

/**
 * Drops the owner's listener once the dialog window detaches, so a callback cannot arrive after
 * teardown.
 */
public final class WindowAttachListener implements ViewTreeObserver.OnWindowAttachListener {

    public final DatePickerListenerWrapper owner;

    public WindowAttachListener(DatePickerListenerWrapper owner) {
        this.owner = owner;
    }

    public final void onWindowAttached() {
        //No-op
    }

    public final void onWindowDetached() {
        // The Dialog was detached from the window, clean up the stored reference to the OnDateSetListener listener
        owner.listener = null;
    }

}
