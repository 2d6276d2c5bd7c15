/*
 * A tap on a date field builds a DatePickerDialog, titles it with the requirement's title and
 * stores it in the activity's datePickerDialog field. The date-set callback is wrapped in
 * DetachableSetListener, and a detacher is registered on the dialog's window so the wrapper is
 * detached when that window goes away.
 */
package com.draratix.android.sdk.activity;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import com.draratix.android.sdk.api.data.Requirement;

final class RequiredInfoDateFieldClickListener
implements View.OnClickListener {
    final EditText dateField;
    final Requirement requirement;
    final DraraTixRequiredInformationActivity activity;

    RequiredInfoDateFieldClickListener(DraraTixRequiredInformationActivity activity, EditText editText, Requirement requirement) {
        this.activity = activity;
        this.dateField = editText;
        this.requirement = requirement;
    }

    public final void onClick(View arg0) {
        DraraTixRequiredInformationActivity.DetachableSetListener listener = DraraTixRequiredInformationActivity.DetachableSetListener.wrap(new RequiredInfoDateSetListener(this));
        // The dialog opens on defaultDate, which RequiredInfoDateSetListener overwrites with each
        // picked date, so a reopened picker starts at the last choice.
        this.activity.datePickerDialog = new DatePickerDialog(this.activity, listener, this.activity.defaultDate.year, this.activity.defaultDate.month, this.activity.defaultDate.day);
        this.activity.datePickerDialog.setTitle(this.requirement.title);
        // For a finishing activity the dialog is not shown, but it is still created, stored and
        // given the detacher.
        if (!this.activity.isFinishing()) {
            this.activity.datePickerDialog.show();
        }
        this.activity.datePickerDialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new DraraTixRequiredInformationActivityDetachableSetListenerDetacher(listener));
    }
}
