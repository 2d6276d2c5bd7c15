package com.draratix.android.sdk.jsAlertDialog

import android.app.AlertDialog
import android.content.Context
import com.draratix.android.sdk.mvp.MvpView

/**
 * Shows the dialog the ad asked for, one button a name (at most three); a tap dismisses it and
 * tells the presenter which button it was.
 */
internal class JSAlertDialogView : MvpView<JSAlertDialogPresenter> {
    override lateinit var presenter: JSAlertDialogPresenter
    var dialog: AlertDialog? = null

    fun show(context: Context, title: String?, message: String, buttons: List<String>) {
        dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .create().apply {
                buttons.take(3).forEachIndexed { index, name ->
                    setButton(-(index + 1), name) { shown, _ ->
                        shown.dismiss()
                        presenter.onButtonClicked(name)
                    }
                }
                show()
            }
    }
}
