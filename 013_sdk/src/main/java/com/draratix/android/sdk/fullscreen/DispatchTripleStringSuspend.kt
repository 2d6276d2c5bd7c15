/*
 * Shows the offer-cancel dialog with the three texts in the given order, if presenterRef.get()
 * returns a presenter.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController

internal suspend fun FullscreenViewDispatcher.dispatchTripleStringSuspend(
    leaveApplicationText: String,
    continueVideoText: String,
    closeVideoText: String
) {
    // Runs on the caller's dispatcher rather than Main, and the cast throws unless the presenter
    // is a DraraTixBaseViewController.
    presenterRef.get()?.let { viewProtocol ->
        (viewProtocol as DraraTixBaseViewController).showOfferCancelAlertDialog(
            leaveApplicationText,
            continueVideoText,
            closeVideoText
        )
    }
}
