/*
 * Applies a server logging override to DraraTixLog at once and persists it in private shared
 * preferences so that loggingPrefsLoader can restore it later.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loggingPrefsWriter(context: Context, loggingEnabled: Boolean) =
    withContext(Dispatchers.IO) {
        DraraTixLog.isLoggingOverrideFromServerEnabled = loggingEnabled
        val sharedPref: SharedPreferences =
            context.getSharedPreferences(
                "draratix_prefs_internal", Context.MODE_PRIVATE
            )

        with(sharedPref.edit()) {
            putBoolean(
                "ALL_LOGGING_ENABLED_PREF",
                loggingEnabled
            )
            // commit writes synchronously, blocking this IO-dispatcher thread until the value is
            // stored.
            commit()
        }
    }
