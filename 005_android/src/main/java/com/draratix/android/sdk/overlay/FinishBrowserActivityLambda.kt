package com.draratix.android.sdk.overlay

/**
 * A lambda that attempts to finish the DraraTixBrowserActivity.
 */
class FinishBrowserActivityLambda(private val owner: DraraTixBrowserPresenter) {
    suspend operator fun invoke() {
        // Does nothing when the presenter has no activity; the cast throws if it is not a
        // DraraTixBrowserActivity.
        owner.activity?.let {
            (it as DraraTixBrowserActivity).finish()
        }
    }
}
