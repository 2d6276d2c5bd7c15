/*
 * Parses a JSON dialog description and, if the activity is still alive, shows an alert whose
 * buttons map to scripts. Parsing builds a button list and a PresentDialogData, and any
 * JSONException is logged and ends the call without a dialog. The presenter's buttonScripts map is
 * refilled from the parsed buttons, and its keys become the labels passed to the presenter's view.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.api.data.DialogButton
import com.draratix.android.sdk.api.data.PresentDialogData
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.getStringOrNull
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

internal class ShowAlertDialogLambda(
    private val controller: DraraTixBaseViewController,
    private val jsonString: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val dialogLog = controller.alertDialogPresenter
        DraraTixLog.d("DraraTixBaseViewController", "showDialog")
        val jsonObject: JSONObject
        val presentDialogData: PresentDialogData
        try {
            jsonObject = JSONObject(jsonString)
            // A missing buttons array leaves buttons null, which later blocks the dialog; an
            // element that is not a JSON object throws and aborts the whole parse.
            val buttons: ArrayList<DialogButton>? = jsonObject.optJSONArray("buttons")?.let { buttonsJson ->
                val dialogButtons = arrayListOf<DialogButton>()
                for (i in 0 until buttonsJson.length()) {
                    val buttonJson = buttonsJson.getJSONObject(i)
                    dialogButtons.add(
                        DialogButton(
                            buttonJson.getStringOrNull("name"),
                            buttonJson.getStringOrNull("script")
                        )
                    )
                }
                dialogButtons
            }
            presentDialogData = PresentDialogData(
                title = jsonObject.getStringOrNull("title"),
                message = jsonObject.getStringOrNull("message"),
                buttons = buttons
            )
        } catch (e: JSONException) {
            DraraTixLog.e("DraraTixBaseViewController", e.message.orEmpty())
            return
        }

        // No dialog appears for a finishing activity, a null message, or a null or empty button
        // list.
        if (!controller.activity.isFinishing && presentDialogData.message != null && !presentDialogData.buttons.isNullOrEmpty()) {
            // Cleared first so scripts from an earlier dialog do not stay mapped alongside this
            // one's labels.
            dialogLog.buttonScripts.clear()
            presentDialogData.buttons.forEach {
                // Unnamed buttons are skipped, and a repeated name keeps only the last script.
                it.name?.let { name ->
                    dialogLog.buttonScripts[name] = it.script
                }
            }
            // Labels come from the map keys, so unnamed buttons are not shown, and two buttons
            // sharing a name appear once.
            dialogLog.view.show(
                context = controller.activity,
                title = presentDialogData.title,
                message = presentDialogData.message,
                buttons = dialogLog.buttonScripts.keys.toList()
            )
        }
    }
}
