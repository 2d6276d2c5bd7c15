/*
 * Passes an activity result to the controller's handler inside a suspend call.
 */
package com.draratix.android.sdk.activity

import android.content.Intent
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal class ActivityResultCoroutine(
    private val controller: DraraTixBaseViewController,
    private val requestCode: Int,
    private val resultCode: Int,
    private val resultIntent: Intent?,
) {
    suspend fun run() {
        val applicationContext = controller.activity.applicationContext
        // The handler gets the raw continuation, and run suspends only if it returns
        // COROUTINE_SUSPENDED.
        suspendCoroutineUninterceptedOrReturn<Any?> { controller.handleActivityResult(applicationContext, requestCode, resultCode, resultIntent, controller, it) }
    }
}
