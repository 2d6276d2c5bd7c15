/*
 * Gets a device location for a listener and then turns it into a postal code and a country code.
 * getLocation must run on the main thread. It first reports the newest last-known fix from the GPS
 * and network providers, then asks every enabled provider for one fresh update. Each location that
 * is delivered goes through notifyLocation, which calls the listener and starts a GeocodeTask on a
 * one-thread executor. That task tries the platform Geocoder first and falls back to an HTTP call
 * to the web geocode service, then hands the codes back to the listener on the main thread.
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

import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {

    private final Context context;

    /**
     * May be null; notifyLocation and onPostExecute check it, so a null listener only means no
     * callbacks.
     */
    private final LocationHelperListener listener;
    /**
     * A single worker thread, so GeocodeTasks from several location updates run one at a time, in
     * the order they were started.
     */
    private ThreadPoolExecutor executor =
        BaseThreadPoolExecutor.newFixedThreadPool(LocationHelper.class.getSimpleName(), 1);

    public LocationHelper(final Context context, final LocationHelperListener listener) {
        Utils.assertRunningOnMainThread();
        this.context = context;
        this.listener = listener;

    }

    public void getLocation() {
        Utils.assertRunningOnMainThread();
        final LocationManager locationManager = (LocationManager) this.context.getSystemService(
            Context.LOCATION_SERVICE
        );

        // Each provider is queried in its own try block, so a failure on one (for example a
        // missing permission or provider) still lets the other one be used.
        Location gpsLocation = null;
        try {
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            DraraTixLog.d("Error getting last know location from gps provider. " + e.getMessage());
        }

        Location networkLocation = null;
        try {
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            DraraTixLog.d("Error getting last know location from network provider. " + e.getMessage());
        }

        // Of the two cached fixes, only one is reported: the one with the later getTime(). For
        // example, GPS at 1000 ms and network at 900 ms picks GPS; if the times are equal, network
        // is used.
        if (null == gpsLocation && null == networkLocation) {
            DraraTixLog.d("Unable to get last location.");
        } else if (null != gpsLocation && null != networkLocation) {
            if (gpsLocation.getTime() > networkLocation.getTime()) {
                DraraTixLog.d("Using last known gps location.");
                this.notifyLocation(gpsLocation);
            } else {
                DraraTixLog.d("Using last known network location.");
                this.notifyLocation(networkLocation);
            }
        } else if (null != gpsLocation) {
            DraraTixLog.d("Using last known gps location.");
            this.notifyLocation(gpsLocation);
        } else {
            DraraTixLog.d("Using last known network location.");
            this.notifyLocation(networkLocation);
        }

        // Passing true returns only the enabled providers. Each one gets its own listener, so a
        // single call can produce several further notifyLocation calls in addition to the cached
        // fix.
        final List<String> matchingProviders = locationManager.getProviders(true);
        for (String providerName : matchingProviders) {
            DraraTixLog.d("Selected Location Provider: " + providerName);

            DraraTixLog.d("Location Provider Enabled: " + locationManager.isProviderEnabled(providerName));

            final LocationListener locationListener = new LocationListener() {
                @Override
                public void onStatusChanged(final String provider, final int status, final Bundle extras) { }

                @Override
                public void onProviderEnabled(final String provider) { }

                @Override
                public void onProviderDisabled(final String provider) { }

                @Override
                public void onLocationChanged(final Location location) {
                    DraraTixLog.d("Location Update: " + location.toString());
                    // The listener unregisters on its first update, so each provider delivers at
                    // most one fresh fix per getLocation call.
                    locationManager.removeUpdates(this);
                    LocationHelper.this.notifyLocation(location);
                }
            };
            // A minimum time of 0 and a minimum distance of 0 ask for the first fix as soon as it
            // is available. Without a Looper argument, callbacks arrive on the calling thread,
            // which is the main thread here, as notifyLocation requires.
            locationManager.requestLocationUpdates(providerName, 0, 0, locationListener);
        }

        if (matchingProviders.size() == 0) {
            DraraTixLog.d("No Location Provider available.");
        }
    }

    /**
     * The listener hears about the raw location at once, before any geocoding, and the postal and
     * country codes come later through onPostExecute.
     */
    private void notifyLocation(final Location location) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("Location fetched: " + location.toString());
        if (this.listener != null) {
            this.listener.onLocationFetched(location);
        }
        GeocodeTask task = new GeocodeTask();
        task.executeOnExecutor(executor, location);
    }

    private final class GeocodeTask extends AsyncTask<Location, Void, Void> {

        /**
         * These fields are written in doInBackground and read in onPostExecute; AsyncTask makes
         * the background writes visible on the main thread.
         */
        String postalCode;
        String countryCode;

        @Override
        protected Void doInBackground(final Location... locations) {
            // Only the first argument is used; notifyLocation always passes exactly one location.
            final Location location = locations[0];

            if (null != location) {
                final Geocoder geocoder = new Geocoder(LocationHelper.this.context.getApplicationContext());

                try {
                    List<Address> addresses = geocoder.getFromLocation(
                        location.getLatitude(), location.getLongitude(), 10);

                    // Takes the first address that has a postal code, and its country code with
                    // it. For example, with [A(null, "US"), B("12345", "US")] the loop stops at B.
                    // If no address has one, the country code comes from the last address and the
                    // web lookup is tried.
                    if (addresses != null && addresses.size() > 0) {
                        for (Address a : addresses) {
                            postalCode = a.getPostalCode();
                            countryCode = a.getCountryCode();
                            DraraTixLog.d("Got Postal Code from Geocoder: " + postalCode);
                            DraraTixLog.d("Got Country Code from Geocoder: " + countryCode);
                            if (postalCode != null) {
                                break;
                            }
                        }
                        if (postalCode == null) {
                            // Try using Google API
                            lookupWithGoogle(location);
                        }
                    } else {
                        DraraTixLog.d("Failed to get addresses for location using geocoder.");
                        // Try using Google API
                        lookupWithGoogle(location);
                    }
                } catch (IOException e) {
                    DraraTixLog.e("Geocoder failed:" + e.getMessage(), e);
                    DraraTixLog.d("Getting addresses using backup...");

                    // Try using Google API
                    lookupWithGoogle(location);
                }
            }
            return null;
        }

        private void lookupWithGoogle(final Location location) {
            DraraTixLog.d("Using Google api call to get location details.");
            JSONObject jsonResponse = requestGoogleGeocode(location);
            // A null response, from an I/O failure, an empty body or unparseable JSON, leaves the
            // Geocoder values untouched. A parsed response overwrites both fields, possibly with
            // null when a component is absent.
            if (null != jsonResponse) {
                String postalCode = extractAddressComponent(jsonResponse, "postal_code", "long_name");
                this.postalCode = postalCode;
                DraraTixLog.d("Postal Code: " + postalCode);
                String countryCode = extractAddressComponent(jsonResponse, "country", "short_name");
                this.countryCode = countryCode;
                DraraTixLog.d("Country Code: " + countryCode);
            }
        }

        private JSONObject requestGoogleGeocode(final Location location) {

            JSONObject jsonResponse = null;
            Uri.Builder uriBuilder = Uri.parse(
                "https://maps.google.com/maps/api/geocode/json?").buildUpon();

            // The coordinates are joined with default double formatting, such as "40.7,-74.0" for
            // latitude 40.7 and longitude -74.0.
            uriBuilder.appendQueryParameter(
                "latlng", location.getLatitude() + "," + location.getLongitude());
            uriBuilder.appendQueryParameter("sensor", "true");

            try {
                Response resp = HttpRequest.createGet(uriBuilder.build().toString()).execute();

                // The body is parsed whatever the HTTP status is, so an error page that happens to
                // be valid JSON still reaches extractAddressComponent.
                if (null != resp) {
                    String content = resp.body().string();
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            jsonResponse = new JSONObject(content);
                        } catch (JSONException e) {
                            DraraTixLog.e(e.getMessage(), e);
                        }
                    }
                }
            } catch (IOException e) {
                DraraTixLog.e(e);
            }

            return jsonResponse;
        }

        //searches through address compenents of a geocode.json response to find particular address component
        // by its first type, i.e postal_code, locality, administrative_area_level_2, administrative_area_level_1, country
        private String extractAddressComponent(JSONObject jsonResponse,
            String addressType, String addressNameType) {

            String string = null;
            try {
                // Only the first result is searched. A component matches only when its first
                // listed type equals addressType, and if several match, the last one wins. A
                // missing key throws JSONException, which is caught here and turns into a null
                // result.
                JSONArray results = jsonResponse.getJSONArray("results");
                if (results.length() > 0) {
                    JSONObject resultObject = results.getJSONObject(0);
                    JSONArray addressComponents = resultObject.getJSONArray("address_components");
                    for (int i = 0; i < addressComponents.length(); i++) {
                        JSONObject component = addressComponents.getJSONObject(i);
                        JSONArray types = component.getJSONArray("types");
                        String type = types.getString(0);
                        if (type.equals(addressType)) {
                            string = component.getString(addressNameType);
                        }
                    }
                }
            } catch (Exception e) {
                DraraTixLog.e(e.getMessage(), e);
            }
            return string;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Runs on the main thread. A code that is still null is not reported, so a listener
            // may receive a country code without a postal code, or neither.
            if (null != LocationHelper.this.listener) {
                if (null != postalCode) {
                    LocationHelper.this.listener.onPostalCodeFetched(this.postalCode);
                }
                if (null != countryCode) {
                    LocationHelper.this.listener.onCountryCodeFetched(this.countryCode);
                }
            }
        }

    }

    public interface LocationHelperListener {
        void onLocationFetched(Location location);

        void onPostalCodeFetched(String postalCode);

        void onCountryCodeFetched(String countryCode);

    }

}
