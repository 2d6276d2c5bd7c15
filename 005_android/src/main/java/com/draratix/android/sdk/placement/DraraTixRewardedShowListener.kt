package com.draratix.android.sdk.placement

import androidx.annotation.Keep

/**
 * A show listener of a rewarded placement, told the reward.
 */
@Keep
interface DraraTixRewardedShowListener : DraraTixShowListener {
    fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int)
}
