/*
 * Restores the server logging override from private shared preferences into DraraTixLog. It
 * defaults to false when the flag was never saved.
 */
package com.draratix.android.sdk.utility

import android.content.Context

internal class LoadLoggingOverrideTask(private val context: Context) {
    suspend fun load() {
        val sharedPreferences = context.getSharedPreferences(
            "draratix_prefs_internal",
            Context.MODE_PRIVATE
        )
        DraraTixLog.isLoggingOverrideFromServerEnabled =
            sharedPreferences.getBoolean("ALL_LOGGING_ENABLED_PREF", false)
    }
}
