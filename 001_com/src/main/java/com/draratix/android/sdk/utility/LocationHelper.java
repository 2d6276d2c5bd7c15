/*
 * Finds the device location and turns it into a postal code and country code, reporting each
 * result to a LocationHelperListener. getLocation, called on the main thread, first hands the
 * newer of the GPS and network last-known fixes to handleLocation. It then registers a one-shot
 * listener on every enabled provider, so handleLocation can run several times for one call. Each
 * handleLocation run reports the fix at once and queues a LocationLookupTask on the executor built
 * in the constructor. A task tries the platform Geocoder, falls back to the maps geocoding web
 * service, and delivers any non-null codes back on the main thread.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for fetching a valid location and try to convert to postal code.
 */
public class LocationHelper {
    /**
     * Runs every LocationLookupTask started by handleLocation, so geocoding never runs on the main
     * thread.
     */
    private ThreadPoolExecutor executor;
    private final LocationHelperListener listener;
    private final Context context;

    /**
     * Callbacks are made on the main thread: onLocationFetched directly from handleLocation, and
     * the two code callbacks from onPostExecute. Each may fire more than once per getLocation
     * call, once per fix delivered.
     */
    public interface LocationHelperListener {
        void onLocationFetched(Location location);
        void onPostalCodeFetched(String postalCode);
        void onCountryCodeFetched(String countryCode);
    }

    /**
     * Helper class that handles requests for location as well as lookup of postal code from location.
     * Call getLocation to attempt to fetch a valid current location.
     * @param context Application context.
     * @param locationHelperListener A listener for location and postal code accessed.
     */
    public LocationHelper(final Context context, LocationHelperListener locationHelperListener) {
        // The executor is created before the thread check, so a helper built off the main thread
        // still works; assertRunningOnMainThread only reports the misuse and does not stop
        // construction.
        executor = BaseThreadPoolExecutor.newFixedThreadPool(LocationHelper.class.getSimpleName(), 1);
        Utils.assertRunningOnMainThread();

        this.context = context;
        this.listener = locationHelperListener;
    }

    /**
     * Attempt to fetch a valid current location and postal code.
     * Results will be forwarded to LocationHelperListener.
     */
    public void getLocation() {
        Utils.assertRunningOnMainThread();
        final LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Either lookup may throw, for example a SecurityException without location permission;
        // each is caught on its own so a failure on one provider still lets the other be tried.
        Location gpsLocation = null;
        Location networkLocation = null;

        try {
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (final Exception e) {
            DraraTixLog.d("Error getting last know location from gps provider. " + e.getMessage());
        }

        try {
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (final Exception e) {
            DraraTixLog.d("Error getting last know location from network provider. " + e.getMessage());
        }

        if (gpsLocation != null || networkLocation != null) {
            //We have location from one or more providers, lets go with the most recent
            if (gpsLocation != null && networkLocation != null) {
                // Picks the fix with the larger timestamp. On a tie the network fix wins, because
                // the comparison is strict: gps 1000 and network 1000 gives network.
                if (gpsLocation.getTime() > networkLocation.getTime()) {
                    DraraTixLog.d("Using last known gps location.");
                    handleLocation(gpsLocation);
                } else {
                    DraraTixLog.d("Using last known network location.");
                    handleLocation(networkLocation);
                }
            } else if (gpsLocation != null) {
                DraraTixLog.d("Using last known gps location.");
                handleLocation(gpsLocation);
            } else {
                DraraTixLog.d("Using last known network location.");
                handleLocation(networkLocation);
            }
        } else {
            DraraTixLog.d("Unable to get last location.");
        }
        //Register all enabled providers to capture location updates
        final List<String> providers = locationManager.getProviders(true);
        // Only providers enabled right now are returned, so a provider switched on later is never
        // registered here.
        for (String locationProviderName : providers) {
            DraraTixLog.d("Selected Location Provider: " + locationProviderName);
            DraraTixLog.d("Location Provider Enabled: " +
                    locationManager.isProviderEnabled(locationProviderName));
            // A minimum time of 0 and a minimum distance of 0 ask for the first update as soon as
            // the provider has one; the listener is created without a Looper argument, so updates
            // come on the calling thread's looper, which is the main thread here.
            locationManager.requestLocationUpdates(locationProviderName, 0L, 0.0F, new LocationListener() {
                @Override
                public final void onLocationChanged(Location location) {
                    DraraTixLog.d("Location Update: " + location.toString());
                    // Unregistering before handling makes each listener one-shot, so each enabled
                    // provider adds at most one extra fix and one extra lookup task.
                    locationManager.removeUpdates(this);
                    handleLocation(location);
                }

                @Override
                public final void onProviderDisabled(String provider) {}
                @Override
                public final void onProviderEnabled(String provider) {}
                @Override
                public final void onStatusChanged(String provider, int status, Bundle extras) {}
            }
            );
        }

        // An empty provider list only logs; the last-known fix, if any, has already been handled
        // above.
        if (providers.size() == 0) {
            DraraTixLog.d("No Location Provider available.");
        }
    }

    /**
     * Must run on the main thread, since it starts an AsyncTask and calls the listener directly.
     */
    private void handleLocation(Location location) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("Location fetched: " + location.toString());
        if (listener != null) {
            listener.onLocationFetched(location);
        }
        // A new task is needed per fix because an AsyncTask instance can be executed only once.
        new LocationLookupTask().executeOnExecutor(executor, location);
    }

    /**
     * Holds the codes it finds in its own fields, written in doInBackground and read in
     * onPostExecute, so results from different fixes never mix.
     */
    private final class LocationLookupTask extends AsyncTask<Location, Void, Void> {
        String postalCode;
        String countryCode;

        /**
         * Only locations[0] is used. Every failure path, whether no addresses or an IOException,
         * ends in the web-service fallback, while a null location skips lookup and leaves both
         * codes null.
         */
        private Void geocodeLocation(Location... locations) {
            Location location = locations[0];
            if (location != null) {
                final Geocoder geocoder = new Geocoder(context.getApplicationContext());
                try {
                    // Asks for up to 10 candidate addresses for the coordinates; the call blocks
                    // on the network, which is why it runs in the background task.
                    List<Address> addresses =
                            geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                    if (null != addresses && addresses.size() > 0) {
                        // Overwrites both codes on each address and stops at the first one with a
                        // postal code. If none has one, the values from the last address remain,
                        // with a null postal code.
                        for (Address address : addresses) {
                            postalCode = address.getPostalCode();
                            countryCode = address.getCountryCode();
                            DraraTixLog.d("Got Postal Code from Geocoder: " + postalCode);
                            DraraTixLog.d("Got Country Code from Geocoder: " + countryCode);
                            if (postalCode != null) {
                                break;
                            }
                        }
                        // A missing postal code triggers the fallback even when the geocoder found
                        // a country code.
                        if (postalCode == null ) {
                            fetchPostalCodeFromGoogleApi(location);
                        }
                    } else {
                        DraraTixLog.d("Failed to get addresses for location using geocoder.");
                        fetchPostalCodeFromGoogleApi(location);
                    }
                } catch (IOException e) {
                    DraraTixLog.e("Geocoder failed:" + e.getMessage(), e);
                    DraraTixLog.d("Getting addresses using backup...");
                    fetchPostalCodeFromGoogleApi(location);
                }
            }
            return null;
        }

        /**
         * When JSON comes back, both fields are replaced with what it yields, possibly null. This
         * can clear a country code the geocoder found; when no JSON comes back, the fields keep
         * their earlier values.
         */
        private void fetchPostalCodeFromGoogleApi(Location location) {
            DraraTixLog.d("Using Google api call to get location details.");
            JSONObject jsonObject = requestGoogleGeocode(location);

            if (jsonObject != null) {
                postalCode = findAddressComponent(jsonObject, "postal_code", "long_name");
                DraraTixLog.d("Postal Code: " + postalCode);
                countryCode = findAddressComponent(jsonObject, "country", "short_name");
                DraraTixLog.d("Country Code: " + countryCode);
            }
        }

        /**
         * Returns null on an I/O error, an empty body, unparseable JSON, or a null response from
         * HttpRequest.
         */
        private JSONObject requestGoogleGeocode(Location location) {
            JSONObject jsonObject = null;
            // Builds a query such as latlng=52.5,13.4&sensor=true from the location's latitude and
            // longitude.
            Uri uri = Uri.parse("https://maps.google.com/maps/api/geocode/json?")
                    .buildUpon()
                    .appendQueryParameter("latlng", location.getLatitude() + "," + location.getLongitude())
                    .appendQueryParameter("sensor", "true")
                    .build();
            try {
                Response response = HttpRequest.createGet(uri.toString()).execute();
                if (response != null) {
                    String responseStr = response.body().string();
                    if (!TextUtils.isEmpty(responseStr)) {
                        try {
                            jsonObject = new JSONObject(responseStr);
                        } catch (JSONException e) {
                            DraraTixLog.e(e.getMessage(), e);
                        }
                    }
                }
            } catch (IOException e) {
                DraraTixLog.e(e);
            }
            return jsonObject;
        }

        /**
         * Reads only the first entry of "results" and checks only the first "types" value of each
         * address component. If several components match, the last one wins. Any missing key or
         * wrong type is caught, logged, and gives null.
         */
        private String findAddressComponent(JSONObject jsonObject, String type, String component) {
            String res = null;
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                if (jsonArray.length() > 0) {
                    JSONArray addressArray = jsonArray.getJSONObject(0)
                            .getJSONArray("address_components");
                    for (int i = 0; i < addressArray.length(); i++) {
                        JSONObject jo = addressArray.getJSONObject(i);
                        JSONArray addArr = jo.getJSONArray("types");
                        if (addArr.getString(0).equals(type)) {
                            res = jo.getString(component);
                        }
                    }
                }
            } catch (Exception e) {
                DraraTixLog.e(e.getMessage(), e);
            }
            return res;
        }

        /**
         * Runs on the executor thread; it returns nothing because the results travel in the
         * postalCode and countryCode fields.
         */
        @Override
        protected final Void doInBackground(Location... locations) {
            return geocodeLocation(locations);
        }

        /**
         * Runs on the main thread after doInBackground, so the listener sees the fields already
         * written; each code is reported only when non-null.
         */
        @Override
        protected final void onPostExecute(Void result) {
            if (listener != null) {
                if (postalCode != null) {
                    listener.onPostalCodeFetched(postalCode);
                }
                if (countryCode != null) {
                    listener.onCountryCodeFetched(countryCode);
                }
            }
        }
    }
}
