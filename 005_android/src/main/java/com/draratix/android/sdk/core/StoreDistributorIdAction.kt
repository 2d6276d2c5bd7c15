/*
 * Writes the distributor ID under "distributor_id" in the private internal preferences file;
 * apply() queues the disk write asynchronously, so invoke returns before the value is on disk.
 */
package com.draratix.android.sdk.core

import android.content.Context

internal class StoreDistributorIdAction(private val controller: DraraTixController, private val distributorId: String) {
    suspend operator fun invoke() {
        val sharedPreferences = controller.applicationModule.context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE)
        with(sharedPreferences.edit()) {
            putString("distributor_id", distributorId)
            apply()
        }
    }
}
