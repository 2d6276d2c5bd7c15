/*
 * Loads the OM SDK js on the IO dispatcher and stores the result, possibly null, in omJsContent.
 */
package com.draratix.android.sdk.om

import kotlinx.coroutines.withContext

internal class OmSdkJsInitializer(private val manager: OmSessionManager) {
    suspend fun initialize() {
        manager.omJsContent = withContext(manager.ioDispatcher) {
            val loader = OmSdkJsLoader(manager.omSdkUrl, manager, manager.context)
            loader.load()
        }
    }
}
