/*
 * Passes the event data string unchanged to the controller's overlay to create a calendar event.
 */
package com.draratix.android.sdk.activity

internal class CreateCalendarEventCoroutine(
    private val controller: DraraTixBaseViewController,
    private val eventData: String,
) {
    suspend fun run() {
        controller.draraTixOverlay.createCalendarEvent(eventData)
    }
}
