/*
 * Takes the advertising ID result from FetchGAIDTask on the main thread and stores the ID and its
 * limit-tracking flag on the owning ApiHelperImpl. It then tells the waiting OnGaidFetchedListener
 * every time, whether or not an ID was found.
 */
package com.draratix.android.sdk;

import com.draratix.android.sdk.utility.FetchGAIDTask;
import com.draratix.android.sdk.utility.Utils;

final class ApiHelperImplClosure7 implements FetchGAIDTask.FetchGAIDListener {
    final ApiHelperImpl apiHelperImpl;
    final ApiHelperImpl.OnGaidFetchedListener listener;

    ApiHelperImplClosure7(ApiHelperImpl apiHelperImpl, ApiHelperImpl.OnGaidFetchedListener onGaidFetchedListener) {
        this.apiHelperImpl = apiHelperImpl;
        this.listener = onGaidFetchedListener;
    }

    @Override
    public final void onResult(String gaid, boolean limitTrackingEnabled) {
        Utils.assertRunningOnMainThread();
        if (gaid != null) {
            this.apiHelperImpl.googleAdsId = gaid;
            this.apiHelperImpl.limitAdTrackingEnabled = limitTrackingEnabled;
        } else {
            // A null ID clears googleAdsId but leaves limitAdTrackingEnabled at whatever an
            // earlier successful lookup set.
            this.apiHelperImpl.googleAdsId = null;
        }
        this.listener.onGaidFetched();
    }
}
