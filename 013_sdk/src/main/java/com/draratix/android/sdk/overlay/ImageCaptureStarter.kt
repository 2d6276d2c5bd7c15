/*
 * Suspend action that attaches the presenter's current activity to that activity's image capturer;
 * it is skipped when no activity is attached.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.CoroutineScope

internal class ImageCaptureStarter(
    private val presenter: BrowserViewController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val activity = presenter.activity
        if (activity != null) {
            activity.imageCapturer.attachActivity(activity)
        }
    }
}
