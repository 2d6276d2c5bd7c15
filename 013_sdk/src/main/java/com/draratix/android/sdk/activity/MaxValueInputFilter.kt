/*
 * Input filter that rejects any edit whose resulting text, parsed as an integer, exceeds maxValue.
 */
package com.draratix.android.sdk.activity

import android.text.InputFilter
import android.text.Spanned

import com.draratix.android.sdk.utility.DraraTixLog

internal class MaxValueInputFilter(private val maxValue: Int) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        return try {
            val stringInput = source.subSequence(start, end).toString()
            // Builds the text as it would read after the edit: for dest "12", dstart = dend = 2
            // and input "5", the result is "125", which a maxValue of 100 rejects.
            val resultingString =
                dest.toString().substring(0, dstart) + stringInput + dest.toString().substring(dend, dest.toString().length)

            // Returning null keeps the typed text; returning "" replaces it with nothing, so the
            // insertion is dropped.
            if (resultingString.toInt() <= maxValue) {
                null
            } else {
                ""
            }
        } catch (exception: NumberFormatException) {
            // Text that does not parse, such as a value too large for Int, also returns "" and
            // drops the insertion.
            DraraTixLog.d("DraraTixRequiredInformationActivity", "NumberFormatException for EditText field input: ${exception.localizedMessage}")
            ""
        }
    }
}
