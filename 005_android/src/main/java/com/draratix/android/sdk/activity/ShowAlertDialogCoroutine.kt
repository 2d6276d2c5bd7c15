/*
 * Builds a non-cancelable message dialog whose single OK button both dismisses it and tells the
 * presenter the view was dismissed.
 */
package com.draratix.android.sdk.activity

import android.app.AlertDialog

import com.draratix.android.sdk.utility.DialogClickListenerWrapper

/**
 * Show a dialog to close the activity.
 *
 * @return a coroutine that shows the dialog
 */
internal val DraraTixBaseViewController.showAlertDialog: suspend (message: String) -> Unit
    get() = { message ->
        val clickListener = DialogClickListenerWrapper { dialog, _ ->
            dialog.dismiss()
            presenter.dismissed()
        }
        val dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setNegativeButton(
                activity.getString(android.R.string.ok),
                clickListener
            )
            .setCancelable(false)
            .create()

        dialog.setCanceledOnTouchOutside(false)
        if (!activity.isFinishing) {
            // The show is skipped while the activity is finishing, but the listener is attached to
            // the dialog either way.
            dialog.show()
        }
        clickListener.attach(dialog)
    }
