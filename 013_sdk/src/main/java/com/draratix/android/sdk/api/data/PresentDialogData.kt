package com.draratix.android.sdk.api.data

/** A button of a dialog the ad asks for: its label and the script its tap runs. */
data class DialogButton(val name: String?, val script: String?)

/** A dialog the ad asks for (title, message, buttons). */
data class PresentDialogData(val title: String?, val message: String?, val buttons: List<DialogButton>?)
