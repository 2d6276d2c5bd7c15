// Stand-in host app, mediation part (beside ExampleHostActivity): Google Mobile Ads (here) and
// AppLovin MAX (ExampleMaxHost.kt) each drive the DraraTix adapters as they would in an app, one job
// after another: initialize, load and show an interstitial and a rewarded ad, load a banner,
// printing every callback. The hosts' own classes serve where they have them (AdMob's
// configurations and ad sizes, MAX's SDK object and ad formats); where a host gives only an
// interface (parameters, listeners, callbacks) a small double prints its calls.
package com.draratix.example

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.draratix.android.DraraTixAdMobAdapter
import com.draratix.android.DraraTixCustomEventInterstitial
import com.draratix.android.DraraTixCustomEventRewarded
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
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
    is com.google.android.gms.ads.reward.RewardItem -> "${value.type} x${value.amount}"
    is com.google.android.gms.ads.rewarded.RewardItem -> "${value.type} x${value.amount}"
    is AdError -> "${value.code} ${value.message}"
    null, is String, is Number, is Boolean -> value.toString()
    else -> value.javaClass.simpleName
}

/** One job of the example: it calls the function it is given once it is through. */
typealias Job = (next: () -> Unit) -> Unit

/**
 * Runs the hosts' jobs one after another on [activity]. Each ad placement name is one the ad
 * service holds. A job that shows an ad is through once the ad started or failed: closing it is the
 * full-screen screens' part, and its close still prints when it comes.
 */
class ExampleMediationHost(
    internal val activity: Activity,
    internal val distributorId: String,
    internal val interstitial: String,
    internal val rewarded: String,
    internal val banner: String,
    internal val log: (String) -> Unit
) {
    private val jobs = ArrayDeque<Job>()

    fun run(jobs: List<Job>, done: () -> Unit) {
        this.jobs += jobs
        this.jobs += { _ -> done() }
        next()
    }

    private fun next() {
        jobs.removeFirstOrNull()?.let { job ->
            var through = false
            activity.window.decorView.post { job { if (!through) { through = true; next() } } }
        }
    }

    /** AdMob's jobs: the old mediation pair's rewarded ad and interstitial, then the custom events'. */
    fun adMobJobs(): List<Job> {
        val pair = DraraTixAdMobAdapter()
        return listOf({ next -> adMobPairRewarded(pair, next) }, { next -> adMobPairInterstitial(pair, next) },
            ::adMobRewarded, ::adMobInterstitial)
    }

    internal fun parameter(json: JSONObject) = Bundle().apply { putString("parameter", json.toString()) }

    internal fun parameter(placement: String) =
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
            if (name == "onAdClosed" || name == "onAdFailedToShow") next()
            null
        }
        event.loadInterstitialAd(MediationInterstitialAdConfiguration(activity, null, parameter(interstitial), Bundle(),
            false, null, 0, 0, null, null),
            printing<MediationAdLoadCallback<*, *>>(log, "AdMob interstitial load") { name, _ ->
                if (name == "onSuccess") callback.also { activity.window.decorView.post { event.showAd(activity) } }
                else null.also { next() }
            } as MediationAdLoadCallback<com.google.android.gms.ads.mediation.MediationInterstitialAd, MediationInterstitialAdCallback>)
    }
}
