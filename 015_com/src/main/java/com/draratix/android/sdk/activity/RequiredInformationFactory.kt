/*
 * Hands the required-information activity a RequiredInformationCoroutineScope carrying the
 * listener, image cache, device data, preloaded ads, UI components and required-info list given at
 * construction. Each call builds a new scope object over the same stored values, and the activity
 * argument is not read. Because that scope delegates CoroutineScope, coroutines launched from it
 * run in the stored scope.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.api.data.RequiredInfo
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.model.DeviceInfoCollector
import com.draratix.android.sdk.model.PreloadedAdsSource
import com.draratix.android.sdk.presentation.PresentationHandler
import com.draratix.android.sdk.utility.ImageCacheManager
import kotlinx.coroutines.CoroutineScope

internal class RequiredInformationFactory(
    val activityResultListener: PresentationHandler,
    val imageCacheManager: ImageCacheManager,
    val platformData: DeviceInfoCollector,
    val preloadedVastData: PreloadedAdsSource,
    val uiComponents: UiComponents,
    val requiredInformation: List<RequiredInfo?>,
    val scope: CoroutineScope,
) : RequiredInformationActivityFactory {
    override fun createRequiredInformationScope(activity: DraraTixRequiredInformationActivity): RequiredInformationCoroutineScope {
        return RequiredInformationCoroutineScope(
            activityResultListener,
            imageCacheManager,
            platformData,
            preloadedVastData,
            uiComponents,
            requiredInformation,
            scope
        )
    }
}
