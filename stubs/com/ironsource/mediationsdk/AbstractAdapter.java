// Stand-in for the ironSource mediation SDK's AbstractAdapter (the old SDK is not served): only the
// members the DraraTix adapter overrides or reads, and the host's registration of its smashes.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public abstract class AbstractAdapter {

    /** The smash the host is showing through this adapter. */
    protected RewardedVideoSmashListener mActiveRewardedVideoSmash;

    /** Every rewarded-video smash the host has registered with this adapter. */
    protected CopyOnWriteArrayList<RewardedVideoSmashListener> mAllRewardedVideoSmashes =
            new CopyOnWriteArrayList<>();

    /** The host names the network the adapter serves; nothing reads the name back. */
    public AbstractAdapter(String providerName) {
    }

    /** The host registers each rewarded-video smash before it initializes the adapter for it. */
    public void addRewardedVideoListener(RewardedVideoSmashListener listener) {
        if (listener != null && !mAllRewardedVideoSmashes.contains(listener)) {
            mAllRewardedVideoSmashes.add(listener);
        }
    }

    public abstract String getVersion();

    public abstract String getCoreSDKVersion();

    public abstract void onResume(Activity activity);

    public abstract void setAge(int age);

    public abstract void setGender(String gender);

    public abstract void initRewardedVideo(Activity activity, String appKey, String userId,
                                           JSONObject config, RewardedVideoSmashListener listener);

    public abstract void fetchRewardedVideo(JSONObject config);

    public abstract void showRewardedVideo(JSONObject config, RewardedVideoSmashListener listener);

    public abstract boolean isRewardedVideoAvailable(JSONObject config);

    public abstract void initInterstitial(Activity activity, String appKey, String userId,
                                          JSONObject config, InterstitialSmashListener listener);

    public abstract void loadInterstitial(JSONObject adUnitData, InterstitialSmashListener listener);

    public abstract void showInterstitial(JSONObject adUnitData, InterstitialSmashListener listener);

    public abstract boolean isInterstitialReady(JSONObject adUnitData);
}
