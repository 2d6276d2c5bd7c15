/*
 * Passes the event data string unchanged to the controller's native interface to create a calendar
 * event.
 */
package com.draratix.android.sdk.activity

internal class CreateCalendarEventAction(
    private val controller: DraraTixBaseViewController,
    private val eventData: String
) {
    suspend fun execute() {
        controller.nativeInterface.createCalendarEvent(eventData)
    }
}
