package com.draratix.android.sdk.api.data

/**
 * Standard implementation of [Ad].
 */
class StandardAd(
    override val id: String,
    title: String?,
    description: String?,
    override val type: String,
    override val catalogFrameUrl: String,
    override val rewardToken: String?,
    override val showCloseButton: Boolean,
    override val offerInitiationTimeout: Int,
    override val allowedOrientation: AllowedOrientation,
    override val webviewTimeout: Int,
    override val cancellationDialog: CancellationDialog?,
    override val userAgent: String?,
) : Ad
