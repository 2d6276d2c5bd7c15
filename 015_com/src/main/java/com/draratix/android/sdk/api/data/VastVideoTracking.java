/*
 * Holds the tracking URLs of one video ad, grouped by playback event, and converts them to and
 * from JSON. The lists are filled in one of two ways: fromJson reads one JSON array per event key,
 * and getVastVideoTracking sorts a list of TrackingPixel objects by name into the matching lists.
 * toJson writes the same keys back, so fromJson applied to toJson output rebuilds equal lists.
 * Progress entries also carry an offset and travel as nested JSON strings through the Progress
 * helpers. The constructor creates every list empty, and the lists stay mutable, so callers append
 * to them in place.
 */
package com.draratix.android.sdk.api.data;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container object to hold trackerUrls for a video
 */
public class VastVideoTracking {
    /**
     * The FIELD_ constants serve two roles: JSON keys in fromJson and toJson, and pixel names
     * matched in getVastVideoTracking. FIELD_CLOSE_LINEAR is only matched and never written as a
     * key, so such pixels end up in closes and serialize under "close".
     */
    public static final String FIELD_IMPRESSION_TRACKER = "impression";
    public static final String FIELD_START = "start";
    public static final String FIELD_FIRST_QUARTILE = "firstQuartile";
    public static final String FIELD_MIDPOINT = "midpoint";
    public static final String FIELD_THIRD_QUARTILE = "thirdQuartile";
    public static final String FIELD_COMPLETE = "complete";
    public static final String FIELD_CLICK = "click";
    public static final String FIELD_CREATIVE_VIEW = "creativeView";
    public static final String FIELD_CLOSE = "close";
    public static final String FIELD_CLOSE_LINEAR = "closeLinear";
    public static final String FIELD_PROGRESS = "progress";
    public static final String FIELD_SKIP = "skip";

    /**
     * A progress tracker pairs a URL with the offset it belongs to, and has value semantics
     * through equals and hashCode.
     */
    public static class Progress {
        private static final String FIELD_OFFSET = "offset";
        private static final String FIELD_URL = "URL";

        public final int offset;
        @NonNull
        public final String URL;

        @Nullable
        public static Progress fromJson(@Nullable String json) throws JSONException {
            if (json == null) {
                return null;
            }
            // new JSONObject throws JSONException on text that is not a JSON object, and the
            // exception propagates to the caller.
            JSONObject jsonObject = new JSONObject(json);
            // optInt yields 0 when the key is absent or not numeric, so a missing offset reads as
            // offset 0 instead of failing.
            final int offset = jsonObject.optInt(FIELD_OFFSET);
            final String url = Utils.optString(jsonObject, FIELD_URL);

            return new Progress(offset, url);
        }

        @Nullable
        public static String toJson(@Nullable Progress progress) throws JSONException {
            if (progress == null) {
                return null;
            }
            // Produces a flat object with the same two keys that fromJson reads, so a Progress
            // survives a round trip unchanged.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(FIELD_OFFSET, progress.offset);
            jsonObject.put(FIELD_URL, progress.URL);
            return jsonObject.toString();
        }

        public Progress(int offset, @NonNull String URL) {
            this.offset = offset;
            this.URL = URL;
        }

        @Override
        @NonNull
        public String toString() {
            return "Progress{" +
                    "offset=" + offset +
                    ", URL='" + URL + '\'' +
                    '}';
        }

        @SuppressWarnings({"RedundantIfStatement", "SimplifiableIfStatement"})
        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Progress progress = (Progress) o;

            if (offset != progress.offset) {
                return false;
            }
            // Two Progress values are equal only when both offset and URL match. Because getClass
            // is compared, a subclass instance never equals a plain Progress.
            return URL != null ? URL.equals(progress.URL) : progress.URL == null;

        }

        @Override
        public int hashCode() {
            // Uses the usual 31-based combination, so equal objects get equal hashes as equals
            // requires. For example, offset 25 and a URL with hash h give 31 * 25 + h = 775 + h.
            int result = offset;
            result = 31 * result + (URL != null ? URL.hashCode() : 0);
            return result;
        }
    }

    @Nullable
    public static VastVideoTracking fromJson(@Nullable String json) throws JSONException {
        if (json == null) {
            return null;
        }
        // Every event key is optional. optJSONArray returns null for a missing or non-array value,
        // and toList turns that into an empty list, so an absent event just leaves its list empty.
        JSONObject jsonObject = new JSONObject(json);
        VastVideoTracking vastVideoTracking = new VastVideoTracking();

        for (String s : toList(jsonObject.optJSONArray(FIELD_IMPRESSION_TRACKER))) {
            vastVideoTracking.impressionTracker.add(s);
        }

        for (String s : toList(jsonObject.optJSONArray(FIELD_START))) {
            vastVideoTracking.starts.add(s);
        }

        for (String s : toList(jsonObject.optJSONArray(FIELD_FIRST_QUARTILE))) {
            vastVideoTracking.firstQuartiles.add(s);
        }

        for (String s : toList(jsonObject.optJSONArray(FIELD_MIDPOINT))) {
            vastVideoTracking.midPoints.add(s);
        }

        for (String s : toList(jsonObject.optJSONArray(FIELD_THIRD_QUARTILE))) {
            vastVideoTracking.thirdQuartiles.add(s);
        }

        for (String s : toList(jsonObject.optJSONArray(FIELD_COMPLETE))) {
            vastVideoTracking.completes.add(s);
        }

        for (String s : toList(jsonObject.optJSONArray(FIELD_CLICK))) {
            vastVideoTracking.clicks.add(s);
        }

        for (String s : toList(jsonObject.optJSONArray(FIELD_CREATIVE_VIEW))) {
            vastVideoTracking.creativeViews.add(s);
        }

        for (String s : toList(jsonObject.optJSONArray(FIELD_CLOSE))) {
            vastVideoTracking.closes.add(s);
        }

        // Each progress element is read as a string and parsed again as a JSON object. This
        // matches toJson, which stores each Progress as its serialized text. A malformed entry
        // throws JSONException and aborts the whole parse.
        for (String s : toList(jsonObject.optJSONArray(FIELD_PROGRESS))) {
            Progress progress = Progress.fromJson(s);
            vastVideoTracking.progresses.add(progress);
        }

        for (String s : toList(jsonObject.optJSONArray(FIELD_SKIP))) {
            vastVideoTracking.skips.add(s);
        }

        return vastVideoTracking;
    }

    /**
     * Convert {@link VastVideoTracking} into a json string.
     * @param vastVideoTracking video information to be stored in the json
     * @return a valid JSONString or null if vastVideoTracking is null
     * @throws JSONException JSONException
     */
    @Nullable
    @TargetApi(19)
    public static String toJson(@Nullable VastVideoTracking vastVideoTracking) throws JSONException {
        if (vastVideoTracking == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();

        // JSONObject.wrap turns each List into a JSONArray of its strings; on Android this method
        // exists from API level 19, which the TargetApi annotation records. Every key is written
        // even when its list is empty, giving an empty array.
        jsonObject.put(FIELD_IMPRESSION_TRACKER, JSONObject.wrap(vastVideoTracking.impressionTracker));
        jsonObject.put(FIELD_START, JSONObject.wrap(vastVideoTracking.starts));
        jsonObject.put(FIELD_FIRST_QUARTILE, JSONObject.wrap(vastVideoTracking.firstQuartiles));
        jsonObject.put(FIELD_MIDPOINT, JSONObject.wrap(vastVideoTracking.midPoints));
        jsonObject.put(FIELD_THIRD_QUARTILE, JSONObject.wrap(vastVideoTracking.thirdQuartiles));
        jsonObject.put(FIELD_COMPLETE, JSONObject.wrap(vastVideoTracking.completes));
        jsonObject.put(FIELD_CLICK, JSONObject.wrap(vastVideoTracking.clicks));
        jsonObject.put(FIELD_CREATIVE_VIEW, JSONObject.wrap(vastVideoTracking.creativeViews));
        jsonObject.put(FIELD_CLOSE, JSONObject.wrap(vastVideoTracking.closes));
        jsonObject.put(FIELD_SKIP, JSONObject.wrap(vastVideoTracking.skips));

        // Progress entries are serialized one by one, so each array element is the JSON text of
        // one Progress, the form that fromJson hands to Progress.fromJson.
        JSONArray jsonArray = new JSONArray();
        for (Progress progress : vastVideoTracking.progresses) {
            jsonArray.put(Progress.toJson(progress));
        }
        jsonObject.put(FIELD_PROGRESS, jsonArray);

        return jsonObject.toString();
    }

    @NonNull
    private static List<String> toList(@Nullable JSONArray jsonArray) throws JSONException {
        // Always returns a fresh list, which is empty when the array is null, so callers can
        // iterate without null checks.
        List<String> vastVideoTrackingList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                vastVideoTrackingList.add(jsonArray.getString(i));
            }
        }
        return vastVideoTrackingList;
    }

    public final List<String> impressionTracker;
    public final List<String> starts;
    public final List<String> firstQuartiles;
    public final List<String> midPoints;
    public final List<String> thirdQuartiles;
    public final List<String> completes;
    public final List<String> clicks;
    public final List<String> creativeViews;
    public final List<String> closes;
    public final List<Progress> progresses;
    public final List<String> skips;

    /**
     * All eleven lists start empty and are never reassigned, so code may add to them directly, as
     * getVastVideoTracking does.
     */
    public VastVideoTracking() {
        impressionTracker = new ArrayList<>();
        starts = new ArrayList<>();
        firstQuartiles = new ArrayList<>();
        midPoints = new ArrayList<>();
        thirdQuartiles = new ArrayList<>();
        completes = new ArrayList<>();
        clicks = new ArrayList<>();
        creativeViews = new ArrayList<>();
        closes = new ArrayList<>();
        progresses = new ArrayList<>();
        skips = new ArrayList<>();
    }

    /**
     * Copies values from a list of {@link TrackingPixel} into a
     * {@link VastVideoTracking} object and returns it.
     * @param trackingPixels the list to copy from
     * @return a new VastVideoTracking object
     */
    @Nullable
    public static VastVideoTracking getVastVideoTracking(
            @NonNull List<TrackingPixel> trackingPixels) {
        // Passes null so that a new instance is created and filled.
        return getVastVideoTracking(null, trackingPixels);
    }

    /**
     * Copies values from a list of {@link TrackingPixel} into a
     * {@link VastVideoTracking} object and returns it.
     *
     * @param vastVideoTracking if passed in trackUrl is added to it instead of
     *                          creating a new instance.
     * @param trackingPixels    the list to copy from
     * @return the filled VastVideoTracking object
     */
    @Nullable
    public static VastVideoTracking getVastVideoTracking(
            @Nullable VastVideoTracking vastVideoTracking,
            @NonNull List<TrackingPixel> trackingPixels) {
        // When an instance is passed, it is mutated and returned. Calling this twice with the same
        // pixels therefore adds each URL twice, since the lists are never deduplicated.
        VastVideoTracking tracking = vastVideoTracking;
        if (tracking == null) {
            tracking = new VastVideoTracking();
        }

        // Pixels are dispatched by exact, case-sensitive name, and each list keeps the order of
        // trackingPixels. A pixel with a null or unknown name reaches the final else and is only
        // logged. For example, pixels named "start", "closeLinear" and "foo" add one URL to
        // starts, add one to closes, and drop the third.
        for (TrackingPixel trackingPixel : trackingPixels) {
            DraraTixLog.d("trackingPixel - " + trackingPixel.getUrl());
            if (FIELD_IMPRESSION_TRACKER.equals(trackingPixel.getName())) {
                tracking.impressionTracker.add(trackingPixel.getUrl());

            } else if (FIELD_CLICK.equals(trackingPixel.getName())) {
                tracking.clicks.add(trackingPixel.getUrl());

            } else if (FIELD_START.equals(trackingPixel.getName())) {
                tracking.starts.add(trackingPixel.getUrl());

            } else if (FIELD_FIRST_QUARTILE.equals(trackingPixel.getName())) {
                tracking.firstQuartiles.add(trackingPixel.getUrl());

            } else if (FIELD_MIDPOINT.equals(trackingPixel.getName())) {
                tracking.midPoints.add(trackingPixel.getUrl());

            } else if (FIELD_THIRD_QUARTILE.equals(trackingPixel.getName())) {
                tracking.thirdQuartiles.add(trackingPixel.getUrl());

            } else if (FIELD_COMPLETE.equals(trackingPixel.getName())) {
                tracking.completes.add(trackingPixel.getUrl());

            } else if (FIELD_CREATIVE_VIEW.equals(trackingPixel.getName())) {
                tracking.creativeViews.add(trackingPixel.getUrl());

            } else if (FIELD_CLOSE.equals(trackingPixel.getName())
                    || FIELD_CLOSE_LINEAR.equals(trackingPixel.getName())) {
                tracking.closes.add(trackingPixel.getUrl());

            } else if (FIELD_PROGRESS.equals(trackingPixel.getName())) {
                // Progress is the only event that keeps the pixel's offset along with its URL.
                tracking.progresses.add(
                        new Progress(
                                trackingPixel.getOffset(),
                                trackingPixel.getUrl()));

            } else if (FIELD_SKIP.equals(trackingPixel.getName())) {
                tracking.skips.add(trackingPixel.getUrl());

            } else {
                DraraTixLog.d("not adding this to vastVideoTracking - "
                        + trackingPixel.getUrl());
            }
        }
        return tracking;
    }

    @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
    @Override
    public boolean equals(@Nullable Object o) {
        // Lists are compared with List.equals, which checks order and duplicates, so the same URLs
        // in a different order make two instances unequal.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VastVideoTracking that = (VastVideoTracking) o;

        if (impressionTracker != null
                ? !impressionTracker.equals(that.impressionTracker)
                : that.impressionTracker != null) {
            return false;
        }
        if (starts != null ? !starts.equals(that.starts) : that.starts != null) {
            return false;
        }
        if (firstQuartiles != null 
                ? !firstQuartiles.equals(that.firstQuartiles) 
                : that.firstQuartiles != null) {
            return false;
        }
        if (midPoints != null ? !midPoints.equals(that.midPoints) : that.midPoints != null) {
            return false;
        }
        if (thirdQuartiles != null
                ? !thirdQuartiles.equals(that.thirdQuartiles)
                : that.thirdQuartiles != null) {
            return false;
        }
        if (completes != null ? !completes.equals(that.completes) : that.completes != null) {
            return false;
        }
        if (clicks != null ? !clicks.equals(that.clicks) : that.clicks != null) {
            return false;
        }
        if (creativeViews != null 
                ? !creativeViews.equals(that.creativeViews) 
                : that.creativeViews != null) {
            return false;
        }
        if (closes != null ? !closes.equals(that.closes) : that.closes != null) {
            return false;
        }
        if (progresses != null ? !progresses.equals(that.progresses) : that.progresses != null) {
            return false;
        }
        return skips != null ? skips.equals(that.skips) : that.skips == null;

    }


}
