// Stand-in for the ironSource mediation SDK's rewarded-video smash listener (the old SDK is not
// served): only the callbacks the DraraTix adapter makes. The host implements it.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.utils.IronSourceError;

public interface RewardedVideoSmashListener {

    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdRewarded();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdShowFailed(IronSourceError error);
}
