package com.draratix.android

// Pending (not compiled): what waits in DraraTixAdMobTest (sdk/src/test/kotlin) for the full-screen
// chain (the shown ad running to its reward and close) and for the banner view. When they are
// built, replace the two show tests' last lines there with these and add the banner test.

//    old pair, after adapter.showVideo():
//        idleUntil({ events }) { "onAdClosed" in events }
//        assertEquals(listOf("onInitializationSucceeded", "onAdLoaded", "onAdOpened", "onVideoStarted", "onRewarded",
//            "coins x5", "onAdClosed"), events)

//    custom rewarded, after event.showAd(host):
//        idleUntil({ events }) { "onAdClosed" in events }
//        assertEquals(listOf("onSuccess", "onAdOpened", "onVideoStart", "reportAdImpression", "onUserEarnedReward",
//            "coins x5", "onVideoComplete", "onAdClosed"), events)

//    @Test
//    fun customBannerReturnsItsView() {
//        var ad: MediationBannerAd? = null
//        DraraTixCustomEventBanner().loadBannerAd(MediationBannerAdConfiguration(host, null,
//            parameter("""{"distributorId":"dist-1","placementName":"Banner"}"""), Bundle(), false, null, 0, 0, null,
//            AdSize.BANNER, null), loadCallback(recorder<MediationBannerAdCallback>(events)) { ad = it })
//        idleUntil({ events }) { ad != null }
//        assertTrue(ad!!.view is DraraTixBannerView)
//    }
