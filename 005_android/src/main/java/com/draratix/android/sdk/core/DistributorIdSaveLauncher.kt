/*
 * Reads the distributor ID from the application module and persists it with
 * StoreDistributorIdAction on Dispatchers.IO, suspending until that action returns.
 */
package com.draratix.android.sdk.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DistributorIdSaveLauncher(private val controller: DraraTixController) {
    suspend operator fun invoke() {
        val distributorId = controller.applicationModule.distributorId

        withContext(Dispatchers.IO) {
            StoreDistributorIdAction(controller, distributorId).invoke()
        }
    }
}
