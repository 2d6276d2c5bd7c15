/*
 * Holds the button name to text map for the dialog currently on screen and connects the view with
 * two other presenters. showDialog checks the request, rebuilds the map and passes only the names
 * to the view, which shows them as button labels. A click comes back by name, is turned into its
 * text and goes to webViewPresenter. Shown and dismissed events go to adDialogPresenter. The init
 * block registers this presenter with the view so that these callbacks can reach it.
 */
package com.draratix.android.sdk.jsAlertDialog

import android.content.Context
import com.draratix.android.sdk.api.data.DialogData

/**
 * Presenter for Android Alert Dialogs requested from the WebView.
 */
internal class AlertDialogPresenterImpl(
    private val view: AlertDialogView,
    private val webViewPresenter: WebViewPresenter,
    private val adDialogPresenter: AdDialogPresenter
) : AlertDialogPresenter {

    /**
     * Button name to text for the current dialog; entries are cleared before each dialog is shown.
     */
    val buttonTextsByName = mutableMapOf<String, String>()

    init {
        view.setPresenter(this)
    }

    override fun showDialog(context: Context, dialog: DialogData) {
        // A request with no message or no buttons is dropped before the map is cleared, so the
        // previous entries remain.
        if (dialog.message == null || dialog.buttons.isNullOrEmpty()) return
        buttonTextsByName.clear()
        dialog.buttons.forEach { button ->
            button.name?.let {
                // Buttons without a name are skipped, and a repeated name overwrites the earlier
                // text, so each name yields one button.
                buttonTextsByName[it] = button.text
            }
        }
        view.showDialog(
            context,
            dialog.title,
            dialog.message,
            buttonTextsByName.keys.toList()
        )
    }

    override fun dismiss() {
        view.dismissDialog()
    }

    override fun onButtonClicked(buttonName: String) {
        val buttonText = buttonTextsByName[buttonName]
        // Unknown names and empty texts are ignored, so the web view never receives an empty
        // click.
        if (buttonText != null && buttonText.isNotEmpty()) {
            webViewPresenter.onButtonClicked(buttonText)
        }
    }

    override fun onDialogShown() {
        adDialogPresenter.onDialogShown()
    }

    override fun onDialogDismissed() {
        adDialogPresenter.onDialogDismissed()
    }
}
