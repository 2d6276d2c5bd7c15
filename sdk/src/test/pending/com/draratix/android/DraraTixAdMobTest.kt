package com.draratix.android

// Pending (not compiled): what waits in DraraTixAdMobTest (sdk/src/test/kotlin) for the full-screen
// chain to run the shown ad to its reward and close. Then replace the two show tests' last lines
// there with these.

//    old pair, after adapter.showVideo():
//        idleUntil({ events }) { "onAdClosed" in events }
//        assertEquals(listOf("onInitializationSucceeded", "onAdLoaded", "onAdOpened", "onVideoStarted", "onRewarded",
//            "coins x5", "onAdClosed"), events)

//    custom rewarded, after event.showAd(host):
//        idleUntil({ events }) { "onAdClosed" in events }
//        assertEquals(listOf("onSuccess", "onAdOpened", "onVideoStart", "reportAdImpression", "onUserEarnedReward",
//            "coins x5", "onVideoComplete", "onAdClosed"), events)
