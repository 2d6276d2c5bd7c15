/*
 * Reports an event for the stored placement and ad id through the controller's event controller,
 * always passing "0" as the third argument.
 */
package com.draratix.android.sdk.activity

class ReportEventCoroutine(
    controller: DraraTixWebTrafficViewController,
    placementId: String,
    adId: String) {
    private val controller = controller
    private val placement = placementId
    private val adId = adId
    suspend operator fun invoke() {
        controller.eventController.reportEvent(placement, adId, "0")
    }
}
