package com.draratix.android.sdk.activity

/**
 * The day a date picker opens on; updated with each picked date.
 */
internal class DatePickerDate(var year: Int, var month: Int, var day: Int)
