// A stand-in for the host's MediationRewardedAdCallback in its newer form: 19.0.1's interface plus
// onAdFailedToShow(AdError), which hands the error's message on to 19.0.1's String form.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onUserEarnedReward(RewardItem rewardItem);

    void onVideoStart();

    void onVideoComplete();

    void onAdFailedToShow(String error);

    default void onAdFailedToShow(AdError adError) {
        onAdFailedToShow(adError.getMessage());
    }
}
