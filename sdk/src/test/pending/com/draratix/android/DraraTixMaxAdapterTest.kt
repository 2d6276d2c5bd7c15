package com.draratix.android

// Pending (not compiled): what waits in DraraTixMaxAdapterTest (sdk/src/test/kotlin) for the shown
// ad to run to its reward and close (the full-screen chain builds, but nothing yet runs the offer
// viewer's ad to its end from the adapter's show). Then replace the rewarded test's last lines:

//        idleUntil({ events }) { "onRewardedAdHidden" in events }
//        assertEquals(listOf("onRewardedAdLoaded", "onRewardedAdDisplayed", "onUserRewarded", "coins x5",
//            "onRewardedAdHidden"), events)
