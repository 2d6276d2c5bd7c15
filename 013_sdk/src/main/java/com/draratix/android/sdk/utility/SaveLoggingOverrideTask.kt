/*
 * Sets the server logging override in DraraTixLog at once, then saves it under the key
 * LoadLoggingOverrideTask reads.
 */
package com.draratix.android.sdk.utility

import android.content.Context

internal class SaveLoggingOverrideTask(private val context: Context, private val enabled: Boolean) {
    suspend fun save(): Boolean {
        DraraTixLog.isLoggingOverrideFromServerEnabled = enabled
        val sharedPreferences = context.getSharedPreferences(
            "draratix_prefs_internal",
            Context.MODE_PRIVATE
        )
        // commit writes synchronously and returns whether the write succeeded, while the in-memory
        // flag stays set even if it fails.
        return sharedPreferences.edit().apply {
            putBoolean("ALL_LOGGING_ENABLED_PREF", enabled)
        }.commit()
    }
}
