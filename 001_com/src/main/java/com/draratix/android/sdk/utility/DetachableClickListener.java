/*
 * Wraps a dialog click listener so the reference can be released: clicks forward to the wrapped
 * listener until the window-detach callback registered by clearOnDetach sets it to null, after
 * which clicks do nothing.
 */
package com.draratix.android.sdk.utility;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

public final class DetachableClickListener implements DialogInterface.OnClickListener {
    private DialogInterface.OnClickListener listener;

    public static DetachableClickListener wrap(DialogInterface.OnClickListener listener) {
        return new DetachableClickListener(listener);
    }

    private DetachableClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public final void onClick(DialogInterface dlg, int id) {
        // The field becomes null once the window detaches, so a late click is ignored instead of
        // reaching the dropped listener.
        if (this.listener != null) {
            this.listener.onClick(dlg, id);
        }
    }

    // Drops the wrapped listener once the dialog's window detaches.
    public final void clearOnDetach(Dialog dialog) {
        // The dialog must already have a window, because getWindow's result is used without a null
        // check.
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            public final void onWindowAttached() {
            }

            public final void onWindowDetached() {
                DetachableClickListener.this.listener = null;
            }
        });
    }
}
