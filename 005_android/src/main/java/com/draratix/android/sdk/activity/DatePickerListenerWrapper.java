package com.draratix.android.sdk.activity;

import android.app.DatePickerDialog;
import android.view.Window;
import android.widget.DatePicker;

/**
 * Indirection that lets the real listener be released; a null listener turns date callbacks into
 * no-ops.
 */
public final class DatePickerListenerWrapper implements DatePickerDialog.OnDateSetListener {

    public DatePickerDialog.OnDateSetListener listener;

    public DatePickerListenerWrapper(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Read into a local once so a detach clearing the field between the check and the call
        // cannot cause a null dereference.
        DatePickerDialog.OnDateSetListener onDateSetListener = listener;
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(view, year, month, dayOfMonth);
        }
    }

    /**
     * Registers a view tree observer on the dialog's window that clears the
     * local reference to the {@link #listener} once the {@link DatePickerDialog}
     * is detached from the window.
     */
    public final void attachWindowListener(DatePickerDialog dialog) {
        // Must be called after the dialog has a window; a null window throws here.
        Window window = dialog.getWindow();
        window.getDecorView().getViewTreeObserver().addOnWindowAttachListener(new WindowAttachListener(this));
    }

}
