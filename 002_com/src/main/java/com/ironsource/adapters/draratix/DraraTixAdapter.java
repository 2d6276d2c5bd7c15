/*
 * Bridges a mediation framework's rewarded-video calls to DraraTix, with one process-wide
 * instance. Init checks two config IDs, sets up DraraTix on the UI thread and asks whether an ad
 * can be shown. The answer arrives in onCanShowAd, which stores it in isRVAvailable and sends it
 * to every registered smash. Showing re-checks through a one-off listener and, if allowed, starts
 * MediationHMXActivity. That activity reads the active smash and the presentation back through the
 * package-level getters.
 */
package com.ironsource.adapters.draratix;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixOfferHolder;
import com.draratix.android.sdk.DraraTixPresentation;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Only Rewarded Video is supported; the Interstitial API does nothing.
 */
public class DraraTixAdapter extends AbstractAdapter implements DraraTixOfferHolder.OnCanShowAdListener {

    // DraraTix
    private DraraTixPresentation mDraraTixPresentation;

    // Activities
    private Activity       mActivity;

    // Keys
    private final String KEY_PROPERTY_ID     = "propertyId";
    private final String KEY_DISTRIBUTOR_ID  = "distributorId";

    // SingleTon
    private static DraraTixAdapter mInstance = null;

    /**
     * Holds the last answer from onCanShowAd, and a failed re-check in showRewardedVideo sets it
     * false. It starts false, so nothing is reported available before the first answer.
     */
    private boolean isRVAvailable = false;

    /**
     * Both values are returned as-is by getVersion and getCoreSDKVersion.
     */
    private static final String VERSION = "4.0.0";
    private static final String CORE_SDK_VERSION = "4.2";

    /**
     * The first call creates the instance with its providerName. Later calls return that same
     * instance and ignore their argument.
     */
    public static DraraTixAdapter startAdapter(String providerName){
        if (mInstance == null)
            mInstance = new DraraTixAdapter(providerName);

        return mInstance;
    }

    private DraraTixAdapter(String providerName){
        super(providerName);
    }

    /**
     * Returns null until startAdapter has run, and MediationHMXActivity checks for that before
     * using the adapter.
     */
    static DraraTixAdapter getInstance(){
        return mInstance;
    }

    /**
     * Returns the smash from the latest showRewardedVideo call, to which MediationHMXActivity
     * reports open, reward and close.
     */
    RewardedVideoSmashListener getActiveSmash(){
        return mActiveRewardedVideoSmash;
    }

    CopyOnWriteArrayList<RewardedVideoSmashListener> getAllSmashes(){
        return mAllRewardedVideoSmashes;
    }

    /**
     * Returns null until loadNextAd or showRewardedVideo has created the presentation.
     */
    DraraTixPresentation getMxPresentation(){
        return mDraraTixPresentation;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    // Generic APIs
    @Override
    public void onResume(final Activity activity) {
        // Each resume asks DraraTix again whether an ad can be shown. The answer arrives in
        // onCanShowAd.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadNextAd();
            }
        });
        // Kept for showRewardedVideo, which starts MediationHMXActivity from it.
        mActivity = activity;
    }

    @Override
    public void setAge(int age) {
        try{
            // Any exception while passing the age is swallowed, so the caller never sees a failure
            // and the age is simply not sent.
            HashMap<String,String> information = new HashMap<String,String>();
            information.put("age", String.valueOf(age));
            DraraTixHelper.getInstance().setRequiredInformation(information);
        }catch (Exception e) {

        }

    }

    @Override
    public void setGender(String gender) {
        try{
            HashMap<String,String> information = new HashMap<>();
            // Only "male" and "female" map to "m" and "f". Any other value, including null, sends
            // nothing to DraraTix.
            if("male".equals(gender))
                information.put("gender", "m");
            else if("female".equals(gender))
                information.put("gender","f");

            if(information.size()>0)
                DraraTixHelper.getInstance().setRequiredInformation(information);
        }catch (Exception e) {

        }
    }

    // RewardedVideo API
    @Override
    public void initRewardedVideo(final Activity activity, final String appKey, final String userId, final JSONObject config,
                                  final RewardedVideoSmashListener listener) {

        // Both IDs are required. If either is missing or empty, only the given listener hears that
        // no ad is available, and DraraTix is not initialized.
        if(TextUtils.isEmpty(config.optString(KEY_DISTRIBUTOR_ID)) || TextUtils.isEmpty(config.optString(KEY_PROPERTY_ID))) {

            if (listener != null)
                listener.onRewardedVideoAvailabilityChanged(false);
            return;
        }

        // Only replaced when both IDs are present. On the early return, any earlier activity is
        // kept.
        mActivity = activity;
        // DraraTix is initialized and first queried on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // These arguments pass the distributor, property and user IDs to the helper.
                    // loadNextAd runs only if this call does not throw.
                    DraraTixHelper.getInstance(mActivity.getApplicationContext(), config.optString(KEY_DISTRIBUTOR_ID),
                            config.optString(KEY_PROPERTY_ID), userId);
                    loadNextAd();
                } catch (Exception ex) {
                    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "DraraTix init failed - " + ex.getMessage(), 3);
                    // On failure, every registered smash is told no ad is available, not only the
                    // listener given here. Null entries are skipped.
                    for(RewardedVideoSmashListener smash : mAllRewardedVideoSmashes) {
                        if(smash != null)
                            smash.onRewardedVideoAvailabilityChanged(false);
                    }
                }
            }
        });
    }

    @Override
    public void fetchRewardedVideo(JSONObject config) {
        // Availability is reported through onCanShowAd
    }

    /**
     * One presentation is reused across queries. The adapter registers itself, so the answer
     * reaches onCanShowAd.
     */
    private void loadNextAd(){
        if(mDraraTixPresentation == null)
            mDraraTixPresentation = new DraraTixPresentation();

        mDraraTixPresentation.canShowAd(this);
    }

    @Override
    public void showRewardedVideo(JSONObject config, RewardedVideoSmashListener listener) {

        // Recorded before the re-check, so both the activity and the failure branch below report
        // to this listener.
        mActiveRewardedVideoSmash = listener;

        if(mDraraTixPresentation == null)
            mDraraTixPresentation = new DraraTixPresentation();

        // A separate listener is used, so this answer bypasses onCanShowAd and a positive result
        // leaves isRVAvailable unchanged.
        mDraraTixPresentation.canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(boolean canShowAd) {

                if (canShowAd) {
                   // No extras are passed, because the activity finds the adapter through
                   // getInstance.
                   Intent i = new Intent(mActivity, MediationHMXActivity.class);
                   mActivity.startActivity(i);
                } else {
                    // A failed re-check first reports show failure to the active smash, then
                    // unavailability to all smashes.
                    isRVAvailable = false;
                    if(mActiveRewardedVideoSmash != null )
                        mActiveRewardedVideoSmash.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
                    for (RewardedVideoSmashListener smash: mAllRewardedVideoSmashes) {
                        if(smash != null)
                            smash.onRewardedVideoAvailabilityChanged(false);
                    }
                }
            }
        });
    }

    @Override
    public boolean isRewardedVideoAvailable(JSONObject config) {
        // Returns the stored answer without querying DraraTix. It changes only when onCanShowAd
        // runs or a show-time re-check fails.
        return isRVAvailable;
    }

    // Interstitial API
    @Override
    public void initInterstitial(Activity activity, String appKey, String userId, JSONObject config,
                                 InterstitialSmashListener listener) {
        // Not supported by this adapter
    }

    @Override
    public void loadInterstitial(JSONObject adUnitData, InterstitialSmashListener listener) {
        // Not supported by this adapter
    }

    @Override
    public void showInterstitial(JSONObject adUnitData, InterstitialSmashListener listener) {
        // Not supported by this adapter
    }

    @Override
    public boolean isInterstitialReady(JSONObject adUnitData) {
        // Not supported by this adapter
        return false;
    }

    // DraraTix Listeners
    @Override
    public void onCanShowAd(boolean canShowAd) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onCanShowAd - " + canShowAd, 1);
        // Both branches store the answer, then notify each non-null smash with it. An exception
        // from a smash is swallowed, which also skips the remaining smashes.
        try{
            if(canShowAd) {
                isRVAvailable = true;
                for(RewardedVideoSmashListener smash : mAllRewardedVideoSmashes) {
                    if(smash != null)
                        smash.onRewardedVideoAvailabilityChanged(true);
                }
            } else {
                isRVAvailable = false;
                for(RewardedVideoSmashListener smash : mAllRewardedVideoSmashes) {
                    if(smash != null)
                        smash.onRewardedVideoAvailabilityChanged(false);
                }
            }
        }catch (Exception e){

        }
    }

}
