/*
 * Suspend action that passes the event data to the presenter's activity to create a calendar
 * event; it is skipped when no activity is attached.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.CoroutineScope

internal class CalendarEventCreator(
    private val presenter: BrowserViewController,
    private val eventData: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.activity?.createCalendarEvent(eventData)
    }
}
