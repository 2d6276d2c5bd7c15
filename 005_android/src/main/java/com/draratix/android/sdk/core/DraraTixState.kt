package com.draratix.android.sdk.core

import androidx.annotation.Keep

/**
 * Represents possible current states of the SDK.
 */
@Keep
enum class DraraTixState {
    /**
     * The failed state is separate from not initialized, so callers can tell a failed attempt from
     * no attempt.
     */
    NOT_INITIALIZED, INITIALIZING, INITIALIZATION_FAILED, INITIALIZATION_COMPLETE
}
