/*
 * Bundles the result listener, image cache, UI components and required information list for viewer
 * actions. It implements CoroutineScope by delegating to the given scope, so coroutines launched
 * through it run there.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.api.data.RequiredInfo
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.utility.ImageMemoryCache
import kotlinx.coroutines.CoroutineScope

internal class ViewerScope(
    val activityResultListener: ActivityResultListener,
    val imageCacheManager: ImageMemoryCache,
    val uiComponents: UiComponents,
    val requiredInformation: List<RequiredInfo>,
    val scope: CoroutineScope
) : CoroutineScope by scope {
}
