/*
 * Runs SDK startup as nested callbacks: cache setup first, then platformData.initGaid, then
 * consent and initialization controllers.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.model.QueryParameters

internal class CacheInitAction(
    private val controller: DraraTixController,
    private val jsUpgradeTimeout: Int?
) : () -> Unit {

    override fun invoke() {
        controller.initCache(controller.applicationContext) {
            // Consent and initialization start only inside this callback, so both earlier
            // asynchronous steps have finished before they run.
            controller.platformData.initGaid(controller.applicationContext) {
                controller.consentController.initialize()

                controller.initializationController.initialize(
                    QueryParameters(controller.platformData, controller.preloadedVastData),
                    controller, jsUpgradeTimeout
                )
            }
        }
    }
}
