/*
 * Suspend action that forwards a stored activity result to the activity's native bridge, with the
 * presenter as the image-capture target.
 */
package com.draratix.android.sdk.overlay

import android.content.Intent
import com.draratix.android.sdk.core.ImageCaptureInterface
import kotlinx.coroutines.CoroutineScope

internal class ForwardActivityResultAction(
    private val activity: DraraTixBrowserActivity,
    private val requestCode: Int,
    private val resultCode: Int,
    private val data: Intent?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The cast to ImageCaptureInterface throws if the presenter is null or does not implement
        // that interface.
        activity.nativeBridge.handleActivityResult(activity, requestCode, resultCode, data, activity.presenter as ImageCaptureInterface)
    }
}
