package com.draratix.android.sdk.exceptions

/**
 * Thrown when the core script could not be loaded, so the SDK stays disabled.
 */
class SdkDisabledException : Exception("DraraTix SDK is disabled")
