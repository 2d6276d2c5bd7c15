package com.draratix.android.sdk.core

import androidx.annotation.Keep

/**
 * A data class returned after SDK initialization with the success of the initialization attempt and a message
 *
 * @param success Whether or not initialization succeeded
 * @param message A message describing the result of the initialization
 */
@Keep
data class InitResult(@get:JvmName("isSuccess") val success: Boolean, val message: String? = null)
