package com.draratix.android.sdk.activity

import com.draratix.android.sdk.api.data.RequiredInfo
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.model.DeviceInfoCollector
import com.draratix.android.sdk.model.PreloadedAdsSource
import com.draratix.android.sdk.presentation.PresentationHandler
import com.draratix.android.sdk.utility.ImageCacheManager
import kotlinx.coroutines.CoroutineScope

/**
 * Activity scope used to inject dependencies into activity views.
 */
class RequiredInformationCoroutineScope(
    val activityResultListener: PresentationHandler,
    val imageCacheManager: ImageCacheManager,
    val platformData: DeviceInfoCollector,
    val preloadedVastData: PreloadedAdsSource,
    val uiComponents: UiComponents,
    val requiredInformation: List<RequiredInfo?>,
    val scope: CoroutineScope,
) : CoroutineScope by scope
