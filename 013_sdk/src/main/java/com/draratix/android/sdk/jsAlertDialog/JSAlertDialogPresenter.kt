package com.draratix.android.sdk.jsAlertDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps the script of each button of the dialog the ad asked for, by the button's name, and runs
 * it on the [host] when the button is tapped.
 */
internal class JSAlertDialogPresenter(
    val view: JSAlertDialogView,
    private val host: JSAlertDialogHost,
    private val scope: CoroutineScope
) {
    val buttonScripts = mutableMapOf<String, String?>()

    init {
        view.presenter = this
    }

    fun onButtonClicked(name: String) {
        val script = buttonScripts[name] ?: return
        scope.launch { host.evaluateJavascript(script) }
    }
}
