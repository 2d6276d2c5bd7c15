package com.draratix.android.sdk.jsAlertDialog

import android.app.AlertDialog
import android.content.DialogInterface
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.mvp.MvpView
import com.draratix.android.sdk.utility.DialogClickListenerWrapper

/**
 * A flexible view to show the JavascriptAlertDialog in different situations. Use this view to launch the dialog.
 */
internal class JsAlertDialogView : MvpView<JsAlertDialogHandler> {

    override lateinit var presenter: JsAlertDialogHandler

    private var dialog: AlertDialog? = null

    /**
     * Shows a JS Alert in the provided Activity
     * @param activity The activity in which to show the dialog
     * @param title The title of the dialog
     * @param message The message to show in the dialog
     * @param buttons The buttons to show in the dialog. Only the first 3 will be shown
     */
    fun showAlert(
        activity: DraraTixOfferViewerActivity,
        title: String?,
        message: String,
        buttons: List<String>
    ) {

        val listeners = mutableListOf<DialogClickListenerWrapper>()

        dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .create()

        // Labels past the third are skipped because AlertDialog has only positive, negative and
        // neutral button slots.
        buttons.forEachIndexed { index, buttonLabelId ->
            if (index < 3) {
                val clickListener = DialogInterface.OnClickListener { dialogInterface, _ ->
                    onButtonClicked(
                        buttonLabelId,
                        dialogInterface
                    )
                }

                val wrapper = DialogClickListenerWrapper(clickListener)
                listeners.add(wrapper)
                // -(index + 1) maps indexes 0, 1, 2 to -1, -2, -3, the AlertDialog constants for
                // the positive, negative and neutral buttons.
                dialog!!.setButton(
                    -(index + 1),
                    buttonLabelId, wrapper)
            }
        }

        // Both a button click and any other dismissal reach onDismissed, so the presenter hears of
        // the dismissal either way.
        dialog!!.setOnDismissListener { dialogInterface -> onDismissed(dialogInterface) }
        dialog!!.show()

        // Window listeners are attached only after show(), once the dialog has a window.
        listeners.forEach { listener -> listener.attachWindowListener(dialog) }

        presenter.launchAlertDialog()
    }

    /**
     * A button in the dialog was clicked. Inform the presenter
     * @param buttonLabel The label of the button clicked
     * @param dialogInterface The dialog the button was in
     */
    fun onButtonClicked(
        buttonLabel: String,
        dialogInterface: DialogInterface
    ) {
        // Dismissing first fires onDismissed, so the presenter is told of the dismissal before the
        // button click.
        dialogInterface.dismiss()
        presenter.alertDialogButtonClicked(buttonLabel)
    }

    /**
     * The dialog was dismissed. Inform the presenter.
     * @param dialogInterface The dialogInterface that was dismissed
     */
    fun onDismissed(dialogInterface: DialogInterface) {
        // Clearing the reference lets the next showAlert start from a fresh dialog.
        this.dialog = null
        presenter.alertDialogDismissed()
    }
}
