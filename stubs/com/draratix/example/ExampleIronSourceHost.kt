// Stand-in host app, ironSource part (beside ExampleHostActivity and ExampleMediationHost): what the
// old ironSource mediation SDK does with the DraraTix adapter 4.0.0 in an app: start the adapter,
// initialize rewarded video with the app's distributor and property ids, show the ad once it is
// available, printing every smash callback. The smash listener is the host's own, here a printer.
package com.draratix.example

import android.app.Activity
import com.ironsource.adapters.draratix.DraraTixAdapter
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener
import com.ironsource.mediationsdk.utils.IronSourceError
import org.json.JSONObject

/** Runs the adapter's rewarded-video job on [activity]; [done] follows the close (or no ad). */
class ExampleIronSourceHost(
    private val activity: Activity,
    private val distributorId: String,
    private val propertyId: String,
    private val userId: String,
    private val log: (String) -> Unit
) : RewardedVideoSmashListener {
    private val adapter = DraraTixAdapter.startAdapter("DraraTix")
    private var done: () -> Unit = {}
    private var shown = false

    fun run(done: () -> Unit) {
        this.done = done
        log("ironSource: adapter ${adapter.version}, SDK ${adapter.coreSDKVersion}")
        adapter.addRewardedVideoListener(this)
        val config = JSONObject().put("distributorId", distributorId).put("propertyId", propertyId)
        adapter.initRewardedVideo(activity, "appKey", userId, config, this)
    }

    override fun onRewardedVideoAvailabilityChanged(available: Boolean) {
        log("ironSource: onRewardedVideoAvailabilityChanged($available)")
        if (shown) return
        shown = true
        if (available) adapter.showRewardedVideo(JSONObject(), this) else done()
    }

    override fun onRewardedVideoAdOpened() = log("ironSource: onRewardedVideoAdOpened")

    override fun onRewardedVideoAdRewarded() = log("ironSource: onRewardedVideoAdRewarded")

    override fun onRewardedVideoAdClosed() {
        log("ironSource: onRewardedVideoAdClosed")
        done()
    }

    override fun onRewardedVideoAdShowFailed(error: IronSourceError) {
        log("ironSource: onRewardedVideoAdShowFailed($error)")
        done()
    }
}
