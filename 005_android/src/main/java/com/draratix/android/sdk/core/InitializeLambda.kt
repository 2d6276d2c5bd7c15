/*
 * Runs SDK initialization through the ControllerHolder, reports the result to the listener and
 * keeps a count of consecutive failures.
 */
package com.draratix.android.sdk.core

import android.content.Context
import com.draratix.android.sdk.utility.DraraTixLog

internal class InitializeLambda(
    private val delegate: ControllerHolder,
    private val context: Context,
    private val distributorId: String,
    private val initListener: DraraTixIf.DraraTixInitializationListener
) {
    suspend operator fun invoke() {
        // Any exception, including a failed cast of the returned value, becomes an unsuccessful
        // InitResult.
        val result = try {
            delegate.runInitialization(context, distributorId) as InitResult
        } catch (e: Exception) {
            DraraTixLog.i("DraraTixDelegate", "DraraTix Initialization Failed recently, please wait before trying again.")
            InitResult(false, "DraraTix Initialization Failed recently, please wait before trying again.")
        }
        // A success resets the count to 0. Each failure adds one, so three failures in a row leave
        // it at 3.
        delegate.initFailureCount = if (result.success) 0 else delegate.initFailureCount + 1
        initListener.onInitialized(result)
    }
}
