package com.draratix.android.sdk.mvp

import com.draratix.android.sdk.presentation.ViewModelEventPublisher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tells the ad's view model each lifecycle step of its screen ("onStop", "onDestroy"...).
 */
internal class LifecycleHandler(
    private val eventPublisher: ViewModelEventPublisher,
    private val scope: CoroutineScope
) : PresenterCallback {
    override fun showMessage(message: String) {
        scope.launch { eventPublisher.publishEvent("onLifecycleEvent", mapOf("event" to message)) }
    }
}
