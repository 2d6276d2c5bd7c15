/*
 * Connects the ironSource rewarded-video manager to the DraraTix SDK through a single lazily
 * created instance. That instance holds the config, the manager listener, the current activity and
 * one DraraTixPresentation. initRewardedVideo validates the config, starts the availability timer,
 * creates the DraraTix helper on the UI thread and asks the presentation whether an ad can be
 * shown; the answer arrives in onCanShowAd, which cancels the timer and reports availability.
 * showRewardedVideo asks again and, if an ad is ready, launches MediationHMXActivity, which reads
 * this singleton's presentation, listener and rewarded-video helper. The interstitial methods do
 * nothing and report not ready.
 */
package com.ironsource.adapters.draratix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixOfferHolder;
import com.draratix.android.sdk.DraraTixPresentation;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.config.AbstractAdapterConfig;
import com.ironsource.mediationsdk.config.ConfigValidationResult;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialManagerListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManagerListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.ironsource.mediationsdk.utils.RewardedVideoHelper;

import java.util.HashMap;

public class DraraTixAdapter extends AbstractAdapter implements DraraTixOfferHolder.OnCanShowAdListener {

    /**
     * The first startAdapter call creates it; later calls return it and ignore their provider name
     * and URL.
     */
    private static DraraTixAdapter mInstance = null;
    private static final String VERSION = "3.2.0";
    private static final String CORE_SDK_VERSION = "4.1";
    private RewardedVideoManagerListener mRewardedVideoManager;
    private DraraTixConfig mAdapterConfig = new DraraTixConfig();
    private DraraTixPresentation mDraraTixPresentation;
    private Activity mActivity;

    public static DraraTixAdapter startAdapter(String providerName, String providerUrl) {
        if (mInstance == null)
            mInstance = new DraraTixAdapter(providerName, providerUrl);

        return mInstance;
    }

    private DraraTixAdapter(String providerName, String providerUrl) {
        super(providerName, providerUrl);
    }


    @Override
    protected AbstractAdapterConfig getConfig() {
        return mAdapterConfig;
    }

    @Override
    public int getMaxAdsPerSession(IronSource.AD_UNIT adUnit) {
        // Offerwall and any unlisted unit get 0; the other units read their limits from the
        // adapter config.
        switch (adUnit) {
            case REWARDED_VIDEO:
                return mAdapterConfig.getMaxRewardedVideosPerSession();
            case INTERSTITIAL:
                return mAdapterConfig.getMaxInterstitialsPerSession();
            case OFFERWALL:
                return 0;
            case BANNER:
                return mAdapterConfig.getMaxBannersPerSession();
            default:
                return 0;
        }
    }

    /**
     * Used by MediationHMXActivity; returns null until startAdapter has run.
     */
    static DraraTixAdapter getInstance() {
        return mInstance;
    }

    public int getMaxRVAdsPerIteration() {
        return mAdapterConfig.getMaxAdsPerIteration();
    }

    /**
     * Interstitials get no ads per iteration, matching the empty interstitial methods.
     */
    public int getMaxISAdsPerIteration() {
        return 0;
    }

    RewardedVideoManagerListener getRewardedVideoManager() {
        return mRewardedVideoManager;
    }

    /**
     * Null until loadNextAd or showRewardedVideo creates the presentation.
     */
    DraraTixPresentation getMxPresentation() {
        return mDraraTixPresentation;
    }

    Placement getPlacement() {
        // Resolves the placement by the name showRewardedVideo stored just before launching the
        // show activity.
        return mRewardedVideoConfig.getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());
    }

    RewardedVideoHelper getRewardedVideoHelper() {
        return mRewardedVideoHelper;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    @Override
    public void setMediationSegment(String segment) {
    }

    @Override
    public void setRewardedVideoListener(RewardedVideoManagerListener rewardedVideoManagerListener) {
        mRewardedVideoManager = rewardedVideoManagerListener;
    }

    public void initRewardedVideo(Activity activity, final String appKey, final String userId) {
        // Clears earlier helper state; mActivity is set before validation so the UI-thread
        // runnable below can use it.
        mRewardedVideoHelper.reset();
        mActivity = activity;
        // With an invalid config this method returns without starting the timer, leaving the
        // invalid case to the base-class validator.
        ConfigValidationResult validationResult = validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(mAdapterConfig, mRewardedVideoManager);
        if (!validationResult.isValid()) {
            return;
        } else {
            // The timer started here is cancelled in onCanShowAd once the first availability
            // answer arrives.
            startRVTimer(mRewardedVideoManager);

        }

        // Both ids come from the rewarded-video settings, which DraraTixConfig has already
        // required to be non-empty.
        final String distributorId = mAdapterConfig.getDistributorId();
        final String propertyId = mAdapterConfig.getPropertyId();

        log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName()
                + ":init" + "(Activity:" + activity.getClass().getSimpleName() + ", distributorId:" + distributorId + ", propertyId:" + propertyId + ")", 1);


        // The DraraTix helper is created and the first ad check made on the UI thread; mActivity
        // must already be set.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = mActivity.getApplicationContext();
                // The helper is set up with the ids and user id; later calls to the no-argument
                // getInstance in setAge and setGender rely on this.
                DraraTixHelper.getInstance(context, distributorId, propertyId, userId);
                loadNextAd();
            }
        });
    }

    /**
     * Creates the presentation on first use and registers this adapter as listener, so the answer
     * lands in onCanShowAd.
     */
    public void loadNextAd() {
        if (mDraraTixPresentation == null) {
            mDraraTixPresentation = new DraraTixPresentation();
        }
        mDraraTixPresentation.canShowAd(this);
    }

    /**
     * The overload without a placement does nothing.
     */
    public void showRewardedVideo() {
    }

    @Override
    public void showRewardedVideo(final String placementName) {

        if (mDraraTixPresentation == null) {
            mDraraTixPresentation = new DraraTixPresentation();
        }
        // A separate listener keeps show-time answers out of onCanShowAd, so a failed show reports
        // a show failure rather than only an availability change.
        DraraTixOfferHolder.OnCanShowAdListener onCanShowAdListener = new DraraTixOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(boolean b) {
                if (b) {
                    // The placement name must be stored before launching, because
                    // MediationHMXActivity reads it through getPlacement when the offer completes.
                    mRewardedVideoHelper.setPlacementName(placementName);
                    Intent showActivityIntent = new Intent(mActivity, MediationHMXActivity.class);
                    mActivity.startActivity(showActivityIntent);
                } else {
                    // On failure, availability is cleared, the show failure is reported, and an
                    // availability change is sent only when the helper's return value calls for
                    // it.
                    boolean shouldReportAvailabilityChanged = mRewardedVideoHelper.setVideoAvailability(false);
                    mRewardedVideoManager.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"), DraraTixAdapter.this);
                    if (shouldReportAvailabilityChanged && mRewardedVideoManager != null) {
                        mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), DraraTixAdapter.this);
                    }
                }
            }
        };
        mDraraTixPresentation.canShowAd(onCanShowAdListener);
    }

    /**
     * Any exception from the helper reads as not available.
     */
    public boolean isRewardedVideoAvailable() {
        boolean retVal = false;

        try {
            retVal = mRewardedVideoHelper.isVideoAvailable();
        } catch (Exception e) {
        }

        return retVal;
    }

    //region Class Specific Overrides

    @Override
    public void onResume(Activity activity) {
        log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":onResume" + "(Activity:" + activity.getClass().getSimpleName() + ")", 1);

        // Each resume repeats the availability check on the UI thread; the posted check does not
        // read mActivity, so assigning it afterwards does not affect it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadNextAd();
            }
        });
        mActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {

        log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":onPause" + "(Activity:" + activity.getClass().getSimpleName() + ")", 1);

    }

    @Override
    public void setAge(int age) {
        // Errors are swallowed, so an age set before the helper exists is lost without notice.
        try {
            HashMap<String, String> info = new HashMap<>();
            info.put("age", String.valueOf(age));
            // Errors are swallowed, including when the DraraTix helper has not been created yet.
            DraraTixHelper.getInstance().setRequiredInformation(info);
        } catch (Exception e) {

        }
    }

    @Override
    public void setGender(String gender) {
        try {
            HashMap<String, String> info = new HashMap<>();
            // Only "male" and "female" map to "m" and "f"; any other value, null included, sends
            // nothing, and the literal-first equals avoids a null dereference.
            if ("male".equals(gender)) {
                info.put("gender", "m");
            } else if ("female".equals(gender)) {
                info.put("gender", "f");
            }
            if (info.size() > 0) {
                DraraTixHelper.getInstance().setRequiredInformation(info);
            }
        } catch (Exception e) {

        }
    }
    //endregion

    //region DraraTixOfferHolder.OnCanShowAdListener implementation
    @Override
    public void onCanShowAd(boolean canShowAd) {
        // Both branches cancel the timer and set availability, differing only in the value; the
        // manager hears of it only when the helper says the report is needed and a listener is
        // set.
        if (canShowAd) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onOffersAvailable", 1);

            try {
                cancelRVTimer();
                boolean shouldReportAvailabilityChanged = mRewardedVideoHelper.setVideoAvailability(true);
                if (shouldReportAvailabilityChanged && mRewardedVideoManager != null) {
                    mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), DraraTixAdapter.this);
                }
            } catch (Exception e) {
            }
        } else {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onNoOffersAvailable", 1);
            try {
                cancelRVTimer();
                boolean shouldReportAvailabilityChanged = mRewardedVideoHelper.setVideoAvailability(false);
                if (shouldReportAvailabilityChanged && mRewardedVideoManager != null) {
                    mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), DraraTixAdapter.this);
                }
            } catch (Exception e) {

            }
        }
    }
    //endregion

    // region Interstitial API: Empty Implementations
    public void setInterstitialListener(InterstitialManagerListener listener) {}
    /**
     * Interstitial calls are accepted and ignored, and isInterstitialReady below always returns
     * false.
     */
    public void initInterstitial(Activity activity, String appKey, String userId) {}
    public void loadInterstitial() {}
    public void showInterstitial() {}
    public void showInterstitial(String placement) {}
    public boolean isInterstitialReady() {
        return false;
    }
    // endregion
}
