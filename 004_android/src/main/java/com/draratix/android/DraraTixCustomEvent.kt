package com.draratix.android

import android.content.Context

import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.VersionInfo

open class DraraTixCustomEvent : Adapter() {

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfiguration: List<MediationConfiguration>
    ) {
        // Reports success at once without touching the DraraTix SDK; SDK start-up is deferred to
        // each ad load.
        initializationCompleteCallback.onInitializationSucceeded()
    }

    // Network Adapter version info
    override fun getVersionInfo(): VersionInfo {
        // Adapter version reported to the mediation layer as 0.0.522.
        return VersionInfo(0, 0, 522)
    }

    // DraraTix SDK version info
    override fun getSDKVersionInfo(): VersionInfo {
        val versionString = "6.2.0"
        // Expects exactly three numeric dot-separated parts: "6.2.0" gives VersionInfo(6, 2, 0);
        // fewer parts or a non-number would throw.
        val splits: Array<String> = versionString.split(".").toTypedArray()
        return VersionInfo(splits[0].toInt(), splits[1].toInt(), splits[2].toInt())
    }
}
