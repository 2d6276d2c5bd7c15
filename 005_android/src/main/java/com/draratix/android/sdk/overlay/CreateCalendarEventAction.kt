/*
 * Hands event data to the presenter's attached activity to create a calendar event; skipped
 * without one.
 */
package com.draratix.android.sdk.overlay

internal class CreateCalendarEventAction(
    private val viewModel: DraraTixBrowserPresenter,
    private val eventData: String
) {

    suspend operator fun invoke() {
        viewModel.activity?.createCalendarEvent(eventData)
    }
}
