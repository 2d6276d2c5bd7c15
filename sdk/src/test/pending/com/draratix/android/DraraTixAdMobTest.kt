package com.draratix.android

// Pending (not compiled): what waits in DraraTixAdMobTest (sdk/src/test/kotlin) for the banner
// view. When it is built, add this test there.

//    @Test
//    fun customBannerReturnsItsView() {
//        var ad: MediationBannerAd? = null
//        DraraTixCustomEventBanner().loadBannerAd(MediationBannerAdConfiguration(host, null,
//            parameter("""{"distributorId":"dist-1","placementName":"Banner"}"""), Bundle(), false, null, 0, 0, null,
//            AdSize.BANNER, null), loadCallback(recorder<MediationBannerAdCallback>(events)) { ad = it })
//        idleUntil({ events }) { ad != null }
//        assertTrue(ad!!.view is DraraTixBannerView)
//    }
