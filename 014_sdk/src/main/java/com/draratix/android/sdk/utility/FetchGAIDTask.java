/*
 * Fetches the advertising ID and the limit-ad-tracking flag on a background thread. It tries the
 * Play services client first and an AdvertisingIdClient in this package second, then hands both
 * values to the listener on the main thread.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;
import android.os.AsyncTask;

public class FetchGAIDTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String advertisingId;
    private boolean limitAdTracking;

    public interface FetchGAIDListener {
        void onResult(String advertisingId, boolean limitAdTracking);
    }

    private FetchGAIDListener listener;

    public FetchGAIDTask(Context context, FetchGAIDListener listener) {
        // AsyncTask instances are meant to be created on the main thread, which this enforces.
        Utils.assertRunningOnMainThread();
        this.listener = listener;
        this.context = context;
    }

    private Void fetchAdvertisingId() {
        try {
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo =
                    com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                advertisingId = adInfo.getId();
                limitAdTracking = adInfo.isLimitAdTrackingEnabled();
            }
        } catch (Throwable t) {
            DraraTixLog.i("Something went wrong, retry fetching GAID using our own implementation", t);
            try {
                // fall back to the SDK's own advertising id client
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (adInfo != null) {
                    advertisingId = adInfo.getId();
                    limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                }
            } catch (Throwable tt) {
                DraraTixLog.e("Failed to get GAID", tt);
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // If both lookups fail or return null info, the listener gets a null ID and false.
        if (listener != null) {
            listener.onResult(this.advertisingId, this.limitAdTracking);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetchAdvertisingId();
    }
}
