// Stand-in host app, mediation part (beside ExampleHostActivity): AppLovin MAX and Google Mobile Ads
// each drive the DraraTix adapters as they would in an app, one job after another: initialize, load
// and show an interstitial and a rewarded ad, load a banner, printing every callback. The hosts' own
// classes serve where they have them (MAX's SDK object and ad formats, AdMob's configurations and
// ad sizes); where a host gives only an interface (parameters, listeners, callbacks) a small double
// prints its calls.
package com.draratix.example

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import com.draratix.android.DraraTixAdMobAdapter
import com.draratix.android.DraraTixCustomEventBanner
import com.draratix.android.DraraTixCustomEventInterstitial
import com.draratix.android.DraraTixCustomEventRewarded
import com.draratix.android.DraraTixMaxAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener
import java.lang.reflect.Proxy
import org.json.JSONObject

/** A double of a host interface: prints each call as "tag: method(args)"; [answer] gives its result. */
inline fun <reified T> printing(
    noinline log: (String) -> Unit,
    tag: String,
    noinline answer: (String, Array<Any?>) -> Any? = { _, _ -> null }
): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
    val a: Array<Any?> = args ?: arrayOf()
    if (method.declaringClass == Any::class.java) {
        when (method.name) { "equals" -> proxy === a[0]; "hashCode" -> System.identityHashCode(proxy); else -> tag }
    } else {
        log("$tag: ${method.name}(${a.joinToString { describe(it) }})")
        answer(method.name, a)
    }
} as T

fun describe(value: Any?): String = when (value) {
    is MaxReward -> "${value.label} x${value.amount}"
    is com.google.android.gms.ads.reward.RewardItem -> "${value.type} x${value.amount}"
    is com.google.android.gms.ads.rewarded.RewardItem -> "${value.type} x${value.amount}"
    is AdError -> "${value.code} ${value.message}"
    is View -> value.javaClass.simpleName
    else -> value.toString()
}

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

/**
 * Runs MAX's and AdMob's jobs one after another on [activity]; [done] follows the last. Each ad
 * placement name is one the ad service holds.
 */
class ExampleMediationHost(
    private val activity: Activity,
    private val distributorId: String,
    private val interstitial: String,
    private val rewarded: String,
    private val banner: String,
    private val log: (String) -> Unit
) {
    private val jobs = ArrayDeque<(next: () -> Unit) -> Unit>()

    fun run(done: () -> Unit) {
        val max = DraraTixMaxAdapter(AppLovinSdk.getInstance(activity))
        jobs += { next -> max.initialize(MaxParameters(distributorId), activity) { status, message ->
            log("MAX initialize: onCompletion($status, $message)"); next() } }
        jobs += { next -> maxInterstitial(max, next) }
        jobs += { next -> maxRewarded(max, next) }
        jobs += { next -> maxBanner(max, next) }
        val pair = DraraTixAdMobAdapter()
        jobs += { next -> adMobPairRewarded(pair, next) }
        jobs += { next -> adMobPairInterstitial(pair, next) }
        jobs += { next -> adMobRewarded(next) }
        jobs += { next -> adMobInterstitial(next) }
        jobs += { next -> adMobBanner(next) }
        jobs += { _ -> max.onDestroy(); done() }
        next()
    }

    private fun next() {
        jobs.removeFirstOrNull()?.let { job -> activity.window.decorView.post { job(::next) } }
    }

    private fun maxInterstitial(max: DraraTixMaxAdapter, next: () -> Unit) {
        val parameters = MaxParameters(distributorId, interstitial)
        val show = printing<MaxInterstitialAdapterListener>(log, "MAX interstitial") { name, _ ->
            if (name == "onInterstitialAdHidden" || name == "onInterstitialAdDisplayFailed") next()
            null
        }
        max.loadInterstitialAd(parameters, activity, printing<MaxInterstitialAdapterListener>(log, "MAX interstitial") { name, _ ->
            if (name == "onInterstitialAdLoaded") max.showInterstitialAd(parameters, activity, show) else next()
            null
        })
    }

    private fun maxRewarded(max: DraraTixMaxAdapter, next: () -> Unit) {
        val parameters = MaxParameters(distributorId, rewarded)
        val show = printing<MaxRewardedAdapterListener>(log, "MAX rewarded") { name, _ ->
            if (name == "onRewardedAdHidden" || name == "onRewardedAdDisplayFailed") next()
            null
        }
        max.loadRewardedAd(parameters, activity, printing<MaxRewardedAdapterListener>(log, "MAX rewarded") { name, _ ->
            if (name == "onRewardedAdLoaded") max.showRewardedAd(parameters, activity, show) else next()
            null
        })
    }

    private fun maxBanner(max: DraraTixMaxAdapter, next: () -> Unit) {
        max.loadAdViewAd(MaxParameters(distributorId, banner), MaxAdFormat.BANNER, activity,
            printing<MaxAdViewAdapterListener>(log, "MAX banner") { _, _ -> next() })
    }

    private fun parameter(json: JSONObject) = Bundle().apply { putString("parameter", json.toString()) }

    private fun parameter(placement: String) =
        parameter(JSONObject().put("distributorId", distributorId).put("placementName", placement))

    private fun adMobPairRewarded(pair: DraraTixAdMobAdapter, next: () -> Unit) {
        pair.initialize(activity, null, null, printing<MediationRewardedVideoAdListener>(log, "AdMob pair rewarded") { name, _ ->
            when (name) {
                "onInitializationSucceeded" -> pair.loadAd(null, parameter(rewarded), null)
                "onAdLoaded" -> pair.showVideo()
                "onAdClosed", "onInitializationFailed", "onAdFailedToLoad" -> next()
            }
            null
        }, parameter(JSONObject().put("distributorId", distributorId)), null)
    }

    private fun adMobPairInterstitial(pair: DraraTixAdMobAdapter, next: () -> Unit) {
        pair.requestInterstitialAd(activity, printing<CustomEventInterstitialListener>(log, "AdMob pair interstitial") { name, _ ->
            if (name == "onAdLoaded") pair.showInterstitial() else if (name != "onAdOpened") next()
            null
        }, parameter(interstitial).getString("parameter"), null, null)
    }

    private fun adMobRewarded(next: () -> Unit) {
        val event = DraraTixCustomEventRewarded()
        val callback = printing<MediationRewardedAdCallback>(log, "AdMob rewarded") { name, _ ->
            if (name == "onAdClosed" || name == "onAdFailedToShow") next()
            null
        }
        event.loadRewardedAd(MediationRewardedAdConfiguration(activity, null, parameter(rewarded), Bundle(), false,
            null, 0, 0, null, null),
            printing<MediationAdLoadCallback<*, *>>(log, "AdMob rewarded load") { name, _ ->
                if (name == "onSuccess") callback.also { activity.window.decorView.post { event.showAd(activity) } }
                else null.also { next() }
            } as MediationAdLoadCallback<com.google.android.gms.ads.mediation.MediationRewardedAd, MediationRewardedAdCallback>)
    }

    private fun adMobInterstitial(next: () -> Unit) {
        val event = DraraTixCustomEventInterstitial()
        val callback = printing<MediationInterstitialAdCallback>(log, "AdMob interstitial") { name, _ ->
            if (name == "onAdClosed") next()
            null
        }
        event.loadInterstitialAd(MediationInterstitialAdConfiguration(activity, null, parameter(interstitial), Bundle(),
            false, null, 0, 0, null, null),
            printing<MediationAdLoadCallback<*, *>>(log, "AdMob interstitial load") { name, _ ->
                if (name == "onSuccess") callback.also { activity.window.decorView.post { event.showAd(activity) } }
                else null.also { next() }
            } as MediationAdLoadCallback<com.google.android.gms.ads.mediation.MediationInterstitialAd, MediationInterstitialAdCallback>)
    }

    private fun adMobBanner(next: () -> Unit) {
        DraraTixCustomEventBanner().loadBannerAd(MediationBannerAdConfiguration(activity, null, parameter(banner), Bundle(),
            false, null, 0, 0, null, AdSize.BANNER, null),
            printing<MediationAdLoadCallback<*, *>>(log, "AdMob banner load") { name, args ->
                if (name == "onSuccess") log("AdMob banner view: ${describe((args[0] as MediationBannerAd).view)}")
                next()
                if (name == "onSuccess") printing<MediationBannerAdCallback>(log, "AdMob banner") else null
            } as MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>)
    }
}
