/*
 * Parses javascript alert JSON, fills the handler's button map from its options and has the
 * handler's listener show a dialog labelled with the map's keys.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.api.data.AlertDataParser
import com.draratix.android.sdk.utility.DraraTixLog

import org.json.JSONException

/**
 * Show a popup dialog requested by javascript.
 *
 * @return a coroutine that shows the dialog
 */
internal val DraraTixBaseViewController.showOfferDialog: suspend (alertJSON: String) -> Unit
    get() = showOfferDialog@{ alertJSON ->
        DraraTixLog.d("DraraTixBaseViewController", "showDialog")
        // Malformed JSON is logged and ends the coroutine, showing nothing.
        val alertData = try {
            AlertDataParser.parse(alertJSON)
        } catch (e: JSONException) {
            DraraTixLog.e("DraraTixBaseViewController", e.message ?: "")
            return@showOfferDialog
        }

        if (!activity.isFinishing) {
            with(jsAlertDialogHandler) {
                val alertOptions = alertData.options
                // A null message, or null or empty options, shows nothing; null keys are skipped,
                // and a repeated key keeps its last value.
                if (alertData.message != null && alertOptions != null && alertOptions.isNotEmpty()) {
                    alertOptions.forEach { (key, value) ->
                        key?.let { buttons[it] = value }
                    }
                    listener.show(activity, alertData.title, alertData.message, buttons.keys.toList())
                }
            }
        }
        Unit
    }
