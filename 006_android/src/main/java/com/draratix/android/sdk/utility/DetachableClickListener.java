package com.draratix.android.sdk.utility;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Detached from its listener safer listener implementation.
 */
public final class DetachableClickListener implements DialogInterface.OnClickListener {

    /**
     * Wraps an OnClickListener in a DetachableClickListener.
     * @param listener the listener to be wrapped
     * @return newly created DetachableClickListener
     */
    public static DetachableClickListener wrap(DialogInterface.OnClickListener listener) {
        return new DetachableClickListener(listener);
    }

    /**
     * Cleared when the window detaches so the dialog no longer holds the wrapped listener.
     */
    private DialogInterface.OnClickListener listener;

    private DetachableClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Copied to a local so the null check and the call see the same value if the field is
        // cleared in between.
        DialogInterface.OnClickListener listener = this.listener;
        if (listener != null) {
            listener.onClick(dialog, which);
        }
    }

    /**
     * This is particularly useful since DialogInterface has a reference to hold an Activity in
     * Memory. If whoever has the reference to DialogInterface does not let go after the activity
     * is destroyed, everything will leak.
     * @param dialog the dialog whose window detaching releases the wrapped listener
     */
    public final void clearOnDetach(Dialog dialog) {
        // getWindow may return null, for example before the dialog has a window; this method then
        // throws.
        Window window = dialog.getWindow();
        final View decorView = window.getDecorView();

        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();

        // addOnWindowAttachListener needs API level 18 or later.
        viewTreeObserver.addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {

            }

            @Override
            public void onWindowDetached() {
                listener = null;
            }
        });
    }
}
