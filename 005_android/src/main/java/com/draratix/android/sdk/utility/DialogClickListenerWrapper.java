/*
 * Forwards dialog button clicks to a replaceable listener, and can attach to a dialog's decor view
 * a window-attach listener built around this wrapper.
 */
package com.draratix.android.sdk.utility;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;

import org.jetbrains.annotations.Nullable;

public final class DialogClickListenerWrapper implements DialogInterface.OnClickListener {

    /**
     * Public and mutable; onClick checks it on every click, so setting it to null turns later
     * clicks into no-ops.
     */
    public DialogInterface.OnClickListener clickListener;

    public DialogClickListenerWrapper(DialogInterface.OnClickListener callback) {
        this.clickListener = callback;
    }

    @Override
    public final void onClick(@Nullable DialogInterface dialog, int which) {
        DialogInterface.OnClickListener listener = this.clickListener;
        if (listener != null) {
            listener.onClick(dialog, which);
        }
    }

    public final void attachWindowListener(final Dialog dialog) {
        int sdkInt = Build.VERSION.SDK_INT;
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new DialogWindowAttachListener(this));
    }

}
