/*
 * Collects VAST video tracking URLs in one list per playback event: impression, start, quartiles,
 * completion, clicks, creative view, close, skip and offset-based progress. fromJson fills an
 * instance from one JSON array per event key. getVastVideoTracking instead sorts a list of
 * TrackingPixel objects into the lists by event name. toJson writes the same keys that fromJson
 * reads, and progress entries travel as JSON strings nested inside the progress array.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VastVideoTracking {

    /**
     * Key names shared by fromJson and toJson. getVastVideoTracking compares against its own
     * string literals, so renaming a constant here does not change which TrackingPixel names it
     * accepts.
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
    public static final String FIELD_PROGRESS = "progress";
    public static final String FIELD_SKIP = "skip";
    public static final String FIELD_CLOSE_LINEAR = "closeLinear";

    /**
     * A progress tracker: the URL together with an integer offset taken from the JSON or from a
     * TrackingPixel.
     */
    public static class Progress {

        public final int offset;
        public final String URL;

        /**
         * Returns null for null input; a missing "offset" gives 0 through optInt.
         */
        public static Progress fromJson(final String json) throws JSONException {
            if (json == null) {
                return null;
            }

            final JSONObject jsonObject = new JSONObject(json);
            final int offset = jsonObject.optInt("offset");
            final String URL = Utils.optString(jsonObject, "URL");

            return new Progress(offset, URL);
        }

        /**
         * Writes the "offset" and "URL" keys that fromJson reads, and returns text rather than a
         * JSONObject so the result can be stored as a string element of the progress array.
         */
        public static String toJson(final Progress progress) throws JSONException {
            if (progress == null) {
                return null;
            }

            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("offset", progress.offset);
            jsonObject.put("URL", progress.URL);

            return jsonObject.toString();
        }

        public Progress(final int offset, final String URL) {
            this.offset = offset;
            this.URL = URL;
        }

        @Override
        public String toString() {
            return "Progress{" +
                "offset=" + offset +
                ", URL='" + URL + '\'' +
                '}';
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final Progress progress = (Progress) o;

            if (offset != progress.offset) {
                return false;
            }
            return URL != null ? URL.equals(progress.URL) : progress.URL == null;
        }

        @Override
        public int hashCode() {
            // Example: offset 2 with a null URL gives 31 * 2 + 0 = 62.
            int result = offset;
            result = 31 * result + (URL != null ? URL.hashCode() : 0);
            return result;
        }
    }

    /**
     * Every list is created empty with the instance and held by a final reference, so none is ever
     * null; callers add to them in place.
     */
    public final List<String> impressionTracker = new ArrayList<>();
    public final List<String> starts = new ArrayList<>();
    public final List<String> firstQuartiles = new ArrayList<>();
    public final List<String> midPoints = new ArrayList<>();
    public final List<String> thirdQuartiles = new ArrayList<>();
    public final List<String> completes = new ArrayList<>();
    public final List<String> clicks = new ArrayList<>();
    public final List<String> creativeViews = new ArrayList<>();
    public final List<String> closes = new ArrayList<>();
    public final List<Progress> progresses = new ArrayList<>();
    public final List<String> skips = new ArrayList<>();

    /**
     * Returns null for null input; each absent or non-array key leaves its list empty because
     * toList turns null into an empty list.
     */
    public static VastVideoTracking fromJson(final String json) throws JSONException {

        if (json == null) {
            return null;
        }

        final JSONObject jsonObject = new JSONObject(json);
        final VastVideoTracking vastVideoTracking = new VastVideoTracking();

        final JSONArray vastVideoTrackingImpressionTrackers = jsonObject.optJSONArray(FIELD_IMPRESSION_TRACKER);
        for (final String s : toList(vastVideoTrackingImpressionTrackers)) {
            vastVideoTracking.impressionTracker.add(s);
        }
        final JSONArray vastVideoTrackingStarts = jsonObject.optJSONArray(FIELD_START);
        for (final String s : toList(vastVideoTrackingStarts)) {
            vastVideoTracking.starts.add(s);
        }
        final JSONArray vastVideoTrackingFirstQuartiles = jsonObject.optJSONArray(FIELD_FIRST_QUARTILE);
        for (final String s : toList(vastVideoTrackingFirstQuartiles)) {
            vastVideoTracking.firstQuartiles.add(s);
        }
        final JSONArray vastVideoTrackingMidPoints = jsonObject.optJSONArray(FIELD_MIDPOINT);
        for (final String s : toList(vastVideoTrackingMidPoints)) {
            vastVideoTracking.midPoints.add(s);
        }
        final JSONArray vastVideoTrackingThirdQuartiles = jsonObject.optJSONArray(FIELD_THIRD_QUARTILE);
        for (final String s : toList(vastVideoTrackingThirdQuartiles)) {
            vastVideoTracking.thirdQuartiles.add(s);
        }
        final JSONArray vastVideoTrackingCompletes = jsonObject.optJSONArray(FIELD_COMPLETE);
        for (final String s : toList(vastVideoTrackingCompletes)) {
            vastVideoTracking.completes.add(s);
        }
        final JSONArray vastVideoTrackingClicks = jsonObject.optJSONArray(FIELD_CLICK);
        for (final String s : toList(vastVideoTrackingClicks)) {
            vastVideoTracking.clicks.add(s);
        }
        final JSONArray vastVideoTrackingCreativeViews = jsonObject.optJSONArray(FIELD_CREATIVE_VIEW);
        for (final String s : toList(vastVideoTrackingCreativeViews)) {
            vastVideoTracking.creativeViews.add(s);
        }
        final JSONArray vastVideoTrackingCloses = jsonObject.optJSONArray(FIELD_CLOSE);
        for (final String s : toList(vastVideoTrackingCloses)) {
            vastVideoTracking.closes.add(s);
        }
        // Progress elements are strings that hold JSON, so each one is parsed a second time by
        // Progress.fromJson; an element whose text is not a JSON object makes the whole call
        // throw.
        final JSONArray vastVideoTrackingProgresses = jsonObject.optJSONArray(FIELD_PROGRESS);
        for (final String s : toList(vastVideoTrackingProgresses)) {
            final Progress progress = Progress.fromJson(s);
            vastVideoTracking.progresses.add(progress);
        }
        final JSONArray vastVideoTrackingSkips = jsonObject.optJSONArray(FIELD_SKIP);
        for (final String s : toList(vastVideoTrackingSkips)) {
            vastVideoTracking.skips.add(s);
        }

        return vastVideoTracking;
    }

    /**
     * Returns null for null input; JSONObject.wrap turns each string list into a JSONArray, and
     * the progress list is written last as an array of strings from Progress.toJson.
     */
    public static String toJson(final VastVideoTracking vastVideoTracking) throws JSONException {
        if (vastVideoTracking == null) {
            return null;
        }

        final JSONObject jsonObject = new JSONObject();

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

        final JSONArray progressJsonArray = new JSONArray();
        for (final Progress progress : vastVideoTracking.progresses) {
            progressJsonArray.put(Progress.toJson(progress));
        }
        jsonObject.put(FIELD_PROGRESS, progressJsonArray);

        return jsonObject.toString();
    }

    /**
     * Keeps element order and returns an empty list for a null array, so every loop in fromJson
     * can run without its own null check.
     */
    private static List<String> toList(final JSONArray jsonArray) throws JSONException {
        final List<String> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        }
        return list;
    }

    /**
     * Shortcut that always builds a new instance rather than adding to an existing one.
     */
    public static VastVideoTracking getVastVideoTracking(final List<TrackingPixel> trackingPixels) {
        return VastVideoTracking.getVastVideoTracking(null, trackingPixels);
    }

    /**
     * Appends each pixel's URL to the list chosen by its name and returns the instance it filled;
     * an instance passed in is changed in place and returned. Names match exactly and
     * case-sensitively, unknown names are dropped, and repeated URLs are kept. Example: pixels
     * (start, u1), (closeLinear, u2) and (progress, u3, offset 5) add u1 to starts, u2 to closes
     * and Progress(5, u3) to progresses.
     */
    public static VastVideoTracking getVastVideoTracking(final VastVideoTracking vastVideoTracking, final List<TrackingPixel> trackingPixels) {
        VastVideoTracking vastTrackers = vastVideoTracking;
        if (vastTrackers == null) {
            vastTrackers = new VastVideoTracking();
        }
        for (final TrackingPixel trackingPixel : trackingPixels) {
            final String event = trackingPixel.name;
            if ("impression".equals(event)) {
                vastTrackers.impressionTracker.add(trackingPixel.url);
            } else if ("click".equals(event)) {
                vastTrackers.clicks.add(trackingPixel.url);
            } else if ("start".equals(event)) {
                vastTrackers.starts.add(trackingPixel.url);
            } else if ("firstQuartile".equals(event)) {
                vastTrackers.firstQuartiles.add(trackingPixel.url);
            } else if ("midpoint".equals(event)) {
                vastTrackers.midPoints.add(trackingPixel.url);
            } else if ("thirdQuartile".equals(event)) {
                vastTrackers.thirdQuartiles.add(trackingPixel.url);
            } else if ("complete".equals(event)) {
                vastTrackers.completes.add(trackingPixel.url);
            } else if ("creativeView".equals(event)) {
                vastTrackers.creativeViews.add(trackingPixel.url);
            } else if ("close".equals(event) || "closeLinear".equals(event)) {
                vastTrackers.closes.add(trackingPixel.url);
            } else if ("progress".equals(event)) {
                final VastVideoTracking.Progress progress = new VastVideoTracking.Progress(trackingPixel.offset, trackingPixel.url);
                vastTrackers.progresses.add(progress);
            } else if ("skip".equals(event)) {
                vastTrackers.skips.add(trackingPixel.url);
            }
        }
        return vastTrackers;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals a plain VastVideoTracking,
        // even when every list matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final VastVideoTracking that = (VastVideoTracking) o;

        if (impressionTracker != null ? !impressionTracker.equals(that.impressionTracker) : that.impressionTracker != null) {
            return false;
        }
        if (starts != null ? !starts.equals(that.starts) : that.starts != null) {
            return false;
        }
        if (firstQuartiles != null ? !firstQuartiles.equals(that.firstQuartiles) : that.firstQuartiles != null) {
            return false;
        }
        if (midPoints != null ? !midPoints.equals(that.midPoints) : that.midPoints != null) {
            return false;
        }
        if (thirdQuartiles != null ? !thirdQuartiles.equals(that.thirdQuartiles) : that.thirdQuartiles != null) {
            return false;
        }
        if (completes != null ? !completes.equals(that.completes) : that.completes != null) {
            return false;
        }
        if (clicks != null ? !clicks.equals(that.clicks) : that.clicks != null) {
            return false;
        }
        if (creativeViews != null ? !creativeViews.equals(that.creativeViews) : that.creativeViews != null) {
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
