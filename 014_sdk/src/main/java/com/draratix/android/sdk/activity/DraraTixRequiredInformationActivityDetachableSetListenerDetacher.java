/*
 * Watches the date picker dialog's window through its view tree observer and passes the stored
 * wrapper to DetachableSetListener.detach once that window is detached.
 */
package com.draratix.android.sdk.activity;

import android.view.ViewTreeObserver;

/**
 * Releases the wrapped date listener once the dialog's window is detached.
 */
final class DraraTixRequiredInformationActivityDetachableSetListenerDetacher
implements ViewTreeObserver.OnWindowAttachListener {
    final DraraTixRequiredInformationActivity.DetachableSetListener listener;

    DraraTixRequiredInformationActivityDetachableSetListenerDetacher(DraraTixRequiredInformationActivity.DetachableSetListener detachableSetListener) {
        this.listener = detachableSetListener;
    }

    /**
     * Only detachment matters, so attaching does nothing.
     */
    public final void onWindowAttached() {
    }

    public final void onWindowDetached() {
        DraraTixRequiredInformationActivity.DetachableSetListener.detach(this.listener);
    }
}
