/*
 * Bundles one ad unit with its presentation controller, view-model bridge and fullscreen event
 * publisher. Every ApplicationModule member is forwarded to the wrapped module through Kotlin
 * interface delegation, so the delegate can stand in wherever an ApplicationModule is expected.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.api.data.AdUnit
import com.draratix.android.sdk.fullscreen.FullscreenEventPublisher
import com.draratix.android.sdk.network.createNetworkConnectionMonitor
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.DefaultPresentationController
import com.draratix.android.sdk.presentation.ViewModelBridge
import com.draratix.android.sdk.tracking.VideoTrackingDelegate
import com.draratix.android.sdk.utility.NoOpResettable
import com.draratix.android.sdk.utility.Resettable

internal class ApplicationModuleDelegate(
    val applicationModule: ApplicationModule,
    val ad: AdUnit,
    val activityResultListener: DefaultPresentationController,
    val eventPublisher: ViewModelBridge,
    val fullScreenSharedConnector: FullscreenEventPublisher
) : ApplicationModule by applicationModule {

    /**
     * A no-op Resettable, so any reset made through this field has no effect.
     */
    val internetConnectionDialog: Resettable = NoOpResettable()
    /**
     * Built once per delegate from the wrapped module's context.
     */
    val networkConnectionMonitor = createNetworkConnectionMonitor(applicationModule.context)
    private val videoTrackingDelegate = VideoTrackingDelegate()
}
