package com.draratix.android.sdk.activity;

import android.text.InputFilter;
import android.text.Spanned;

import com.draratix.android.sdk.utility.DraraTixLog;

/**
 * Rejects any edit whose resulting text is not an integer no greater than maxValue.
 */
public final class MaxValueInputFilter implements InputFilter {

    public final int maxValue;

    public MaxValueInputFilter(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * This method is called whenever user input is entered. The method checks the new input against
     * the max value and accepts or rejects the input accordingly.
     */
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Ensure the value does not exceed the max value
        try {
            // create a string from the user's input thus far
            int input = Integer.parseInt(dest.toString().substring(0, dstart) +
                    source.subSequence(start, end).toString() +
                    dest.toString().substring(dend, dest.toString().length()));

            // if the user's input does not exceed the maximum value, accept the input
            if (input <= maxValue) {

                // keep original and leave input unchanged
                // (filter() should return null if accepting the user's original change)
                return null;
            }
        } catch (NumberFormatException nfe) {
            // The user input caused an error with number formatting
            DraraTixLog.d("DraraTixRequiredInformationActivity",
                    "NumberFormatException for EditText field input: " + nfe.getLocalizedMessage());
        }

        // change the user's input to an empty string, considering it rejected
        return "";
    }

}
