/*
 * Writes the picked date into the field as yyyy-MM-dd and saves it as the activity's defaultDate
 * so the next dialog opens there.
 */
package com.draratix.android.sdk.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class RequiredInfoDateSetListener
implements DatePickerDialog.OnDateSetListener {
    final RequiredInfoDateFieldClickListener parent;

    RequiredInfoDateSetListener(RequiredInfoDateFieldClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // A fixed pattern with Locale.US gives the same text whatever the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // clear() resets every calendar field, so time values from earlier use can't leak into the
        // Date; only year, month and day are set after.
        this.parent.activity.calendar.clear();
        // monthOfYear is zero-based in both DatePicker and Calendar: picking 5 March 2020 arrives
        // as (2020, 2, 5) and is formatted as 2020-03-05.
        this.parent.activity.calendar.set(year, monthOfYear, dayOfMonth);
        Date dateFormatted = this.parent.activity.calendar.getTime();
        this.parent.dateField.setText(simpleDateFormat.format(dateFormatted));
        // The raw zero-based month is stored because that is the form the DatePickerDialog
        // constructor takes.
        this.parent.activity.defaultDate.year = year;
        this.parent.activity.defaultDate.month = monthOfYear;
        this.parent.activity.defaultDate.day = dayOfMonth;
    }
}
