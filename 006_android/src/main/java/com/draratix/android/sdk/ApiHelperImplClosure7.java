package com.draratix.android.sdk;

import com.draratix.android.sdk.utility.FetchGAIDTask;
import com.draratix.android.sdk.utility.Utils;

/**
 * Receives the advertising id result and stores it on the ApiHelperImpl before notifying the
 * waiting listener.
 */
final class ApiHelperImplClosure7 implements FetchGAIDTask.FetchGAIDListener {
    final ApiHelperImpl.OnGaidFetchedListener listener;
    final ApiHelperImpl apiHelper;

    ApiHelperImplClosure7(final ApiHelperImpl apiHelper,
                    final ApiHelperImpl.OnGaidFetchedListener listener) {
        this.apiHelper = apiHelper;
        this.listener = listener;
    }

    @Override
    public final void onResult(final String gaid, final boolean limitAdTracking) {
        // The gaid fields are written without locking, so this must run on the main thread.
        Utils.assertRunningOnMainThread();

        if (gaid != null) {
            apiHelper.gaid = gaid;
            apiHelper.limitAdTracking = limitAdTracking;
        } else {
            // limitAdTracking keeps its previous value when no id was found.
            apiHelper.gaid = null;
        }

        // Called in both branches, so the listener is notified even when no id was obtained.
        this.listener.onGaidFetched();
    }
}
