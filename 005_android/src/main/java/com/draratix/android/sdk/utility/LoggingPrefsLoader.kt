/*
 * Restores DraraTixLog's server logging override from private shared preferences on IO, using the
 * same file and key that loggingPrefsWriter writes.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loggingPrefsLoader(context: Context): Unit =
    withContext(Dispatchers.IO) {
        val sharedPref: SharedPreferences =
            context.getSharedPreferences(
                "draratix_prefs_internal", Context.MODE_PRIVATE
            )
        // Defaults to false when nothing has been saved yet.
        DraraTixLog.isLoggingOverrideFromServerEnabled = sharedPref.getBoolean(
            "ALL_LOGGING_ENABLED_PREF", false
        )
    }
