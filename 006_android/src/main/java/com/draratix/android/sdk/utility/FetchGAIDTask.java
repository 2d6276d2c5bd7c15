package com.draratix.android.sdk.utility;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Fetches the advertising ID in the background and passes it to the listener on the main thread.
 */
public class FetchGAIDTask extends AsyncTask<Void, Void, Void> {

    private FetchGAIDListener listener;
    private String gaid;
    private boolean limitAdTracking;
    private Context context;

    /**
     * Creates a new instance for fetching a Google advertising ID
     * @param context application context for retrieving the ID
     * @param listener listener to call with the response
     */
    public FetchGAIDTask(Context context,FetchGAIDListener listener) {
        Utils.assertRunningOnMainThread();
        this.listener = listener;
        this.context = context;
    }

    private Void fetchGaid() {
        try {
            // The Play Services client is tried first; any Throwable, including a missing class,
            // falls through to the built-in client.
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info advertisingIdInfo =
                    com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);

            if (advertisingIdInfo != null) {
                gaid = advertisingIdInfo.getId();
                limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
            }
        } catch (Throwable ex) {
            DraraTixLog.i("Something went wrong, retry fetching GAID using our own implementation", ex);
            try {
                com.draratix.android.sdk.utility.AdvertisingIdClient.Info advertisingIdInfo =
                        com.draratix.android.sdk.utility.AdvertisingIdClient.getAdvertisingIdInfo(context);

                if (advertisingIdInfo != null) {
                    gaid = advertisingIdInfo.getId();
                    limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
                }
            } catch (Throwable ex1) {
                DraraTixLog.e("Failed to get GAID", ex1);
            }
        }
        // If both attempts fail, the listener gets a null ID and limit tracking false.
        return null;
    }

    @Override
    protected void onPostExecute(Object aVoid) {
        if (listener != null) {
            listener.onResult(gaid,limitAdTracking);
        }
    }

    @Override
    protected Void doInBackground(Void[] objects) {
        return fetchGaid();
    }

    public interface FetchGAIDListener {
        /**
         * The callback for when the gaid information is retrieved
         * @param gaid the retrieved GAID
         * @param isLATEnabled whether limit ad tracking is enabled
         */
        void onResult(String gaid, boolean isLATEnabled);
    }
}
