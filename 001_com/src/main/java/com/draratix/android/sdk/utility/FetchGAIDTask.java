/*
 * Fetches the Google advertising ID and the limit-ad-tracking flag on an AsyncTask background
 * thread, then passes both to a listener on the main thread. doInBackground stores the results in
 * fields, and onPostExecute reads them after the background step finishes.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * FetchGAIDTask is responsible for speaking to Google Play Services by trying to fetch the Advertising ID from GA
 */
public class FetchGAIDTask extends AsyncTask<Void, Void, Void> {

    /**
     * Callback interface called after fetching of the Advertising ID
     */
    public interface FetchGAIDListener {
        public void onResult(String gaid, boolean limitAdTracking);
    }

    private Context context;
    private FetchGAIDListener listener;
    private boolean limitAdTracking;
    private String advertisingId;

    public FetchGAIDTask(Context context, FetchGAIDListener listener) {
        Utils.assertRunningOnMainThread();
        this.listener = listener;
        this.context = context;
    }

    private Void fetchAdvertisingId() {
        try {
            // This call blocks and can throw. Any exception is logged, and the fields keep their
            // defaults, so the listener receives a null ID and false.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            if (adInfo != null) {
                advertisingId = adInfo.getId();
                limitAdTracking = adInfo.isLimitAdTrackingEnabled();
            }
        } catch (Exception e) {
            DraraTixLog.e("Failed to get GAID", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // With no listener, the fetched values are discarded.
        if (listener != null) {
            listener.onResult(advertisingId, limitAdTracking);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetchAdvertisingId();
    }
}
