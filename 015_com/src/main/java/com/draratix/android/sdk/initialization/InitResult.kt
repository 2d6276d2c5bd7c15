package com.draratix.android.sdk.initialization

import com.draratix.android.sdk.core.CoreComponent

/**
 * InitResult represents the result of the initialization process, either [InitResult.SuccessResult],
 * [InitResult.NoOpResult] or [InitResult.FailureResult].
 */
sealed class InitResult {
    /**
     * A new controller was set up successfully.
     *
     * @property controller The new controller.
     */
    class SuccessResult(val controller: CoreComponent): InitResult()

    /**
     * No new controller was set up, e.g. the core js could not be retrieved or the new controller did not initialize.
     */
    object NoOpResult: InitResult()

    /**
     * Initialization threw an exception or timed out.
     */
    object FailureResult: InitResult()
}
