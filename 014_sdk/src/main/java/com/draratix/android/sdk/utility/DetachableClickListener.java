package com.draratix.android.sdk.utility;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

/**
 * A {@link DialogInterface.OnClickListener} that is a no-op once its dialog's window is detached.
 */
public final class DetachableClickListener implements DialogInterface.OnClickListener {

    /**
     * Wraps a listener delegate.
     *
     * @param delegate The delegate listener.
     * @return The wrapped click listener.
     */
    public static DetachableClickListener wrap(DialogInterface.OnClickListener delegate) {
        return new DetachableClickListener(delegate);
    }

    /**
     * Not final, because clearOnDetach sets it to null when the window detaches.
     */
    private DialogInterface.OnClickListener delegate;

    public DetachableClickListener(DialogInterface.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (delegate != null) {
            delegate.onClick(dialogInterface, which);
        }
    }

    /**
     * Makes this a no-op once the dialog's window is detached.
     */
    public final void clearOnDetach(Dialog dialog) {
        // The dialog must already have a window; getWindow() returning null makes this throw.
        dialog.getWindow().getDecorView().getViewTreeObserver()
                .addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                    @Override
                    public final void onWindowAttached() {
                    }

                    @Override
                    public final void onWindowDetached() {
                        // Dropping the delegate stops later clicks from reaching it and stops this
                        // listener from keeping it reachable once the window is gone.
                        DetachableClickListener.this.delegate = null;
                    }
                });
    }
}
