/*
 * Publishes a "containerVisibleChange" event with visible set to false through the controller's
 * event publisher.
 */
package com.draratix.android.sdk.activity

class NotifyContainerVisibleCoroutine(controller: DraraTixBaseViewController) {
    private val controller = controller
    suspend operator fun invoke() {
        controller.eventPublisher.publish(
            "containerVisibleChange",
            mapOf("visible" to false)
        )
    }
}
