package com.draratix.android.sdk.utility;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Helper class for the soft memory leak found in AlertDialogs with onClickListeners.
 * <p>
 * This wrapper should be attached as the positive or negative listener where:
 * 1. The addition of the listener allowing for the onWindowDetached to be called if necessary.
 * 2. The detaching of the window set the delegate to null.
 *
 */
public final class DialogClickListenerWrapper implements DialogInterface.OnClickListener {

    /**
     * The delegate can be null and may later be set to null when the window detaches.
     */
    public DialogClickListenerWrapper(DialogInterface.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A click that comes after the window has detached does nothing.
        if (delegate != null) {
            delegate.onClick(dialog, which);
        }
    }

    /**
     * Add this listener as an onWindowAttachListener on the window's decor view of the dialog.
     *
     * @param dialog the dialog whose decor view is observed
     */
    public final void attachTo(Dialog dialog) {
        // Call this after the dialog has been created, so that getWindow() returns a window.
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new WindowAttachListener(this));
    }

    public DialogInterface.OnClickListener delegate;
}
