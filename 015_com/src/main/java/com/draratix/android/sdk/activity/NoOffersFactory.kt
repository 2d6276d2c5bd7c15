/*
 * Supplies the no-offers activity with an ActivityResultScope built from the stored listener, UI
 * components and coroutine scope. The activity argument is not read.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.presentation.PresentationHandler
import kotlinx.coroutines.CoroutineScope

internal class NoOffersFactory(val activityResultListener: PresentationHandler,
                               val uiComponents: UiComponents, val scope: CoroutineScope
) : NoOffersActivityFactory {
    override fun createNoOffersController(activity: DraraTixNoOffersActivity)
        = ActivityResultScope(activityResultListener = activityResultListener,
        scope = scope, uiComponents = uiComponents)
}
