/*
 * Starts a permission request for the presenter on the main thread. It passes the permissions
 * string and request code unchanged to RequestPermissionsCoroutine and invokes it. When
 * presenterRef.get() returns null, no thread switch happens.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.RequestPermissionsCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MainThreadIndexedTask(
    private val dispatcher: FullscreenViewDispatcher,
    private val permissions: String,
    private val requestCode: Int
) {
    suspend fun run() {
        dispatcher.presenterRef.get()?.also { presenter ->
            withContext(Dispatchers.Main) {
                // The cast throws if the presenter is not a DraraTixBaseViewController.
                RequestPermissionsCoroutine(
                    permissions,
                    presenter as DraraTixBaseViewController,
                    requestCode
                )()
            }
        }
    }
}
