/*
 * Forwards date-set callbacks to a replaceable listener, ignoring them while it is null, and can
 * attach a WindowAttachListener to a date dialog's decor view that receives this wrapper.
 */
package com.draratix.android.sdk.activity

import android.app.DatePickerDialog
import android.widget.DatePicker

internal class DateSetListenerWrapper(var wrappedListener: DatePickerDialog.OnDateSetListener?) :
    DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        wrappedListener?.onDateSet(view, year, month, day)
    }

    fun observeWindowAttach(dialog: DatePickerDialog) {
        dialog.window!!.decorView.viewTreeObserver.addOnWindowAttachListener(WindowAttachListener(this))
    }
}
