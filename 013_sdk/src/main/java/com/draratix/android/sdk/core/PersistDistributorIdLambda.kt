package com.draratix.android.sdk.core

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Stores the distributor id in the internal preferences, off the main thread.
internal suspend fun DraraTixController.persistDistributorId() {
    // Read before switching dispatchers, so only the string crosses to the IO thread.
    val distributorId = applicationModule.distributorId
    withContext(Dispatchers.IO) {
        applicationModule.context.getSharedPreferences(
            "draratix_prefs_internal",
            Context.MODE_PRIVATE
        ).edit {
            putString("distributor_id", distributorId)
        }
    }
}
