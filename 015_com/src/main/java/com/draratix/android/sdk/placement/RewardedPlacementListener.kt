package com.draratix.android.sdk.placement

import androidx.annotation.Keep

/**
 * A [PlacementListener] of a rewarded placement, also told the reward the user earned.
 */
@Keep
interface RewardedPlacementListener : PlacementListener, DraraTixRewardedShowListener
