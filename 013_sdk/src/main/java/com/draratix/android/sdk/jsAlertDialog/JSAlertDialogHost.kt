package com.draratix.android.sdk.jsAlertDialog

/**
 * Runs the script of the button the user taps in a dialog the ad asked for.
 */
internal interface JSAlertDialogHost {
    fun evaluateJavascript(script: String)
}
