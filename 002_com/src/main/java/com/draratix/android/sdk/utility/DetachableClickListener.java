/*
 * Wraps a dialog click listener so the delegate can be dropped once the dialog's window detaches.
 * Until then, clicks are forwarded to it.
 */
package com.draratix.android.sdk.utility;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

public final class DetachableClickListener implements DialogInterface.OnClickListener {

    public static DetachableClickListener wrap(DialogInterface.OnClickListener delegate) {
        return new DetachableClickListener(delegate);
    }

    private DialogInterface.OnClickListener listener;

    private DetachableClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The delegate is null after detach, or if null was wrapped, and clicks are then ignored.
        if (listener != null) {
            listener.onClick(dialog, which);
        }
    }

    /**
     * The dialog's window must be non-null here. On detach, the observer clears the delegate
     * reference.
     */
    public final void clearOnDetach(Dialog dialog) {
        dialog.getWindow().getDecorView().getViewTreeObserver()
                .addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                    public final void onWindowAttached() {

                    }
                    public final void onWindowDetached() {
                        listener = null;
                    }
                });
    }
}
