/*
 * Handles a back press in the required-information activity: marks it cancelled, launches
 * RequiredInfoCancelledCoroutine on the controller, then finishes at once without waiting for that
 * coroutine.
 */
package com.draratix.android.sdk.activity

import androidx.activity.OnBackPressedCallback

import kotlinx.coroutines.launch

internal class BackPressedLambda(private val activity: DraraTixRequiredInformationActivity) : (OnBackPressedCallback) -> Unit {
    override fun invoke(it: OnBackPressedCallback) {
        activity.cancelled = true
        with(activity) {
            val controller = requiredInfoController
            controller.launch {
                RequiredInfoCancelledCoroutine(controller)()
            }
        }

        activity.finish()
    }

}
