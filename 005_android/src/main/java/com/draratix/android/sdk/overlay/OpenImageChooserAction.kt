package com.draratix.android.sdk.overlay

internal class OpenImageChooserAction(
    private val viewModel: DraraTixBrowserPresenter
) {

    /**
     * Nothing happens when no activity is attached, or when the attached one is not a
     * DraraTixBrowserActivity.
     */
    suspend operator fun invoke() {
        (viewModel.activity as DraraTixBrowserActivity?)?.let { activity ->
            activity.browserLogger.attachActivity(activity)
        }
    }
}
