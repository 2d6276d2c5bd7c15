/*
 * Bundles the result listener, image cache, UI components, required information and a coroutine
 * scope into one holder of read-only references.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.api.data.RequiredInfo
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.utility.ImageMemoryCache
import kotlinx.coroutines.CoroutineScope

class ImageCacheLaunchParams(
    val activityResultListener: ActivityResultListener,
    val imageCacheManager: ImageMemoryCache,
    val uiComponents: UiComponents,
    val requiredInformation: List<RequiredInfo>,
    val scope: CoroutineScope
)
