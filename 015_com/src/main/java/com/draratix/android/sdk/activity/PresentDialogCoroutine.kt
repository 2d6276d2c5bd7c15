/*
 * Parses a JSON dialog description into DialogData and shows it through the controller's alert
 * dialog manager unless the activity is finishing. Any JSON error is logged and no dialog is
 * shown.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.api.data.DialogData
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.JsonUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * A coroutine for presenting a dialog
 */
class PresentDialogCoroutine(
    private val jsonString: String,
    private val controller: DraraTixBaseViewController
) {
    fun run() {
        DraraTixLog.d("presentDialog")

        val dialogData: DialogData? = try {
            val jsonObject = JSONObject(jsonString)
            val title = JsonUtils.getString(jsonObject, "title")
            val message = JsonUtils.getString(jsonObject, "message")
            // optJSONArray yields null when "buttons" is absent or not an array, so DialogData
            // then gets null buttons rather than an empty list.
            val buttonsJsonArray = jsonObject.optJSONArray("buttons")
            val buttons = buttonsJsonArray?.let { array ->
                val list = ArrayList<DialogData.DialogButton>()
                for (i in 0 until array.length()) {
                    // A non-object entry throws JSONException, which drops the whole dialog, not
                    // just that button.
                    val buttonJson = array.getJSONObject(i)
                    val name = JsonUtils.getString(buttonJson, "name")
                    val script = JsonUtils.getString(buttonJson, "script")
                    list.add(DialogData.DialogButton(name, script))
                }
                list
            }
            DialogData(
                title,
                message,
                buttons
            )
        } catch (je: JSONException) {
            DraraTixLog.e(je.message)
            null
        }

        dialogData?.let {
            if (!controller.activity.isFinishing) {
                controller.jsAlertDialogManager.show(controller.activity, dialogData)
            }
        }
    }
}
