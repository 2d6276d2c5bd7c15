/*
 * Builds a non-cancelable AlertDialog with at most three buttons and reports its life cycle to the
 * presenter. showDialog creates the dialog, attaches a DialogButtonListener per button, shows it
 * and only then hands the dialog to each listener. A click dismisses the dialog before the
 * presenter hears of it. setPresenter must run before showDialog, because presenter is lateinit.
 */
package com.draratix.android.sdk.jsAlertDialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.draratix.android.sdk.utility.DialogButtonListener

/**
 * An AlertDialog has three button slots: positive, negative and neutral.
 */
private const val MAX_BUTTON_COUNT = 3

/**
 * View for Android Alert Dialogs requested from the WebView.
 */
internal class AlertDialogViewImpl : AlertDialogView {

    /**
     * The current AlertDialog that is being shown.
     */
    private var alertDialog: AlertDialog? = null

    private lateinit var presenter: AlertDialogPresenter

    override fun showDialog(
        context: Context,
        title: String?,
        message: String,
        buttonNames: List<String>
    ) {
        val listeners = ArrayList<DialogButtonListener>()

        alertDialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .create()

        buttonNames.forEachIndexed { i, buttonName ->
            if (i < MAX_BUTTON_COUNT) {
                val listener = DialogButtonListener(
                    DialogInterface.OnClickListener { di, _ -> onButtonClick(buttonName, di) }
                ).also {
                    listeners.add(it)
                }
                // Maps index 0, 1 and 2 to -1, -2 and -3, which are
                // DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL; names after
                // the third are not shown.
                alertDialog!!.setButton(-i - 1, buttonName, listener)
            }
        }

        // Runs for every dismissal, whether from a button or from dismissDialog.
        alertDialog!!.setOnDismissListener(::onDismiss)

        alertDialog!!.show()

        listeners.forEach {
            // hand the shown dialog to each button listener
            it.dialog = alertDialog
        }

        presenter.onDialogShown()
    }

    override fun dismissDialog() {
        alertDialog?.dismiss()
    }

    override fun setPresenter(presenter: Any) {
        // Throws ClassCastException if the argument is not an AlertDialogPresenter.
        this.presenter = presenter as AlertDialogPresenter
    }

    private fun onButtonClick(buttonName: String, di: DialogInterface) {
        // Dismissing first fires onDismiss, so the presenter sees onDialogDismissed before
        // onButtonClicked.
        di.dismiss()
        presenter.onButtonClicked(buttonName)
    }

    private fun onDismiss(di: DialogInterface) {
        // Clearing the reference makes a later dismissDialog a no-op.
        alertDialog = null
        presenter.onDialogDismissed()
    }
}
