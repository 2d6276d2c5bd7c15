/*
 * Shows a modal message dialog with a single OK button and reports the press to the controller's
 * full-screen connector. The dialog cannot be cancelled by the back key or an outside touch, so it
 * is closed through the button, whose click dismisses it before notifying the connector.
 */
package com.draratix.android.sdk.activity

import android.app.AlertDialog
import android.content.DialogInterface
import com.draratix.android.sdk.utility.DialogClickListenerWrapper
import kotlinx.coroutines.CoroutineScope

internal class ShowOkDialogLambda(    
    private val controller: DraraTixBaseViewController,
    private val message: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val listener = DialogInterface.OnClickListener { dialog, which ->
            onOkPressed(controller, dialog, which)
        }
        val dialogListener = DialogClickListenerWrapper(listener)

        AlertDialog.Builder(controller.activity)
            .setMessage(message)
            .setNegativeButton(controller.activity.getString(android.R.string.ok), dialogListener)
            .setCancelable(false)
            .create().apply {
                setCanceledOnTouchOutside(false)
                if (!controller.activity.isFinishing) {
                    show()
                }
                // Runs even when show() was skipped, so the wrapper is tied to the created dialog
                // in either case.
                dialogListener.attachTo(this)
            }
    }

    companion object {
        /**
         * Shared by the click listener; the which argument is ignored, and dismissal happens
         * before the connector is told.
         */
        internal fun onOkPressed(controller: DraraTixBaseViewController, dialog: DialogInterface, which: Int) {
            dialog.apply {
                dismiss()
            }
            controller.fullScreenConnector.onErrorDialogOKPressed()
        }
    }
}
