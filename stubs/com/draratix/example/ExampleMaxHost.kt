// Stand-in host app, mediation part (with ExampleMediationHost): AppLovin MAX's jobs, driving the
// DraraTix MAX adapter, and AdMob's banner job: MAX's SDK object and ad formats, AdMob's banner
// configuration and ad size; a parameters class and printing doubles where MAX gives only
// interfaces.
package com.draratix.example

import android.os.Bundle
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import com.draratix.android.DraraTixCustomEventBanner
import com.draratix.android.DraraTixMaxAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

/** MAX's parameters of the network's app id and one placement (MAX gives only the interfaces). */
class MaxParameters(private val appId: String, private val placement: String? = null) :
    MaxAdapterInitializationParameters, MaxAdapterResponseParameters {
    override fun getAdUnitId() = "example-ad-unit"
    override fun getLocalExtraParameters() = emptyMap<String, Any>()
    override fun getServerParameters() = Bundle().apply { putString("app_id", appId) }
    override fun getCustomParameters() = Bundle()
    override fun hasUserConsent(): Boolean? = null
    override fun isAgeRestrictedUser(): Boolean? = null
    override fun isDoNotSell(): Boolean? = null
    override fun getConsentString(): String? = null
    override fun isTesting() = true
    override fun getThirdPartyAdPlacementId() = placement
    override fun getBidResponse(): String? = null
    override fun getBidExpirationMillis() = 0L
}

/** MAX's jobs: initialize, an interstitial and a rewarded ad loaded and shown, a banner loaded. */
fun ExampleMediationHost.maxJobs(): List<Job> {
    val max = DraraTixMaxAdapter(AppLovinSdk.getInstance(activity))
    return listOf({ next ->
        max.initialize(MaxParameters(distributorId), activity) { status, message ->
            log("MAX initialize: onCompletion($status, $message)")
            next()
        }
    }, { next ->
        val parameters = MaxParameters(distributorId, interstitial)
        val show = printing<MaxInterstitialAdapterListener>(log, "MAX interstitial") { name, _ ->
            if (name == "onInterstitialAdHidden" || name == "onInterstitialAdDisplayFailed") next()
        }
        max.loadInterstitialAd(parameters, activity, printing<MaxInterstitialAdapterListener>(log, "MAX interstitial") { name, _ ->
            if (name == "onInterstitialAdLoaded") max.showInterstitialAd(parameters, activity, show) else next()
        })
    }, { next ->
        val parameters = MaxParameters(distributorId, rewarded)
        val show = printing<MaxRewardedAdapterListener>(log, "MAX rewarded") { name, args ->
            if (name == "onUserRewarded") (args[0] as MaxReward).let { log("MAX rewarded: reward ${it.label} x${it.amount}") }
            if (name == "onRewardedAdHidden" || name == "onRewardedAdDisplayFailed") next()
        }
        max.loadRewardedAd(parameters, activity, printing<MaxRewardedAdapterListener>(log, "MAX rewarded") { name, _ ->
            if (name == "onRewardedAdLoaded") max.showRewardedAd(parameters, activity, show) else next()
        })
    }, { next ->
        max.loadAdViewAd(MaxParameters(distributorId, banner), MaxAdFormat.BANNER, activity,
            printing<MaxAdViewAdapterListener>(log, "MAX banner") { _, _ -> max.onDestroy(); next() })
    })
}

/** AdMob's banner job: the custom event's load hands AdMob the banner view. */
fun ExampleMediationHost.adMobBannerJob(): Job = { next ->
    @Suppress("UNCHECKED_CAST")
    DraraTixCustomEventBanner().loadBannerAd(MediationBannerAdConfiguration(activity, null, parameter(banner), Bundle(),
        false, null, 0, 0, null, AdSize.BANNER, null),
        printing<MediationAdLoadCallback<*, *>>(log, "AdMob banner load") { name, args ->
            if (name == "onSuccess") log("AdMob banner: view ${describe((args[0] as MediationBannerAd).view)}")
            next()
            if (name == "onSuccess") printing<MediationBannerAdCallback>(log, "AdMob banner") else null
        } as MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>)
}
