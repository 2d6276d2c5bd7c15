package com.draratix.android.sdk.api.data

/**
 * Result type
 */
data class Result<T>(
    val t: T?,
    val ex: Exception?
)
