/*
 * Groups a result listener, UI components and a coroutine scope so they travel together as
 * read-only values.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.presentation.ActivityResultListener
import kotlinx.coroutines.CoroutineScope

class ActivityResultParams(
    val activityResultListener: ActivityResultListener,
    val uiComponents: UiComponents,
    val scope: CoroutineScope
)
