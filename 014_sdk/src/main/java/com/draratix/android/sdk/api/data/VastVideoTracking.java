/*
 * Holds VAST video tracking URLs grouped by playback event, one list per event, plus progress URLs
 * tagged with an offset. An instance is filled either by fromJson, from a JSON object keyed by the
 * FIELD_ constants, or by getVastVideoTracking, which sorts TrackingPixel entries into lists by
 * name. toJson writes the same keys back. It stores progress entries as an array of JSON strings,
 * which Progress.toJson writes and Progress.fromJson reads, so fromJson can read what toJson
 * produces. The lists are created empty with each instance, and the shown methods only append to
 * them.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality is by list contents only; the class has no other state.
 */
public class VastVideoTracking {
    /**
     * A tracking URL paired with a playback offset.
     *
     */
    public static class Progress {
        /**
         * fromJson sets this to 0 when the offset key is missing or not numeric, because it uses
         * optInt.
         */
        public final int offset;
        public final String URL;

        /**
         * Deserialize a string json object to a Progress.
         *
         * @param json json to deserialize
         * @return A deserialized Progress
         * @throws JSONException if values are missing or of the incorrect type
         */
        public static Progress fromJson(String json) throws JSONException {
            // Returns null for null input, so an absent entry passes through as null instead of
            // throwing.
            if(json == null) {
                return null;
            }

            // The input must be a JSON object; malformed text throws JSONException here.
            JSONObject jsonObj = new JSONObject(json);

            int offset = jsonObj.optInt("offset");
            // The key is the upper-case "URL", matching toJson; a lower-case "url" key would not
            // be read.
            String url = Utils.optString(jsonObj, "URL");

            return new Progress(offset, url);
        }

        /**
         * Serialize a Progress to JSON.
         *
         * @param progress The progress to serialize
         * @return A JSON representation of Progress
         * @throws JSONException if values are missing or of the incorrect type
         */
        public static String toJson(Progress progress) throws JSONException {
            // Null in, null out, mirroring fromJson.
            if(progress == null) {
                return null;
            }

            JSONObject jsonObj = new JSONObject();

            jsonObj.put("offset", progress.offset);
            jsonObj.put("URL", progress.URL);

            return jsonObj.toString();
        }

        public Progress(int offset, String URL) {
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
            if (this == o) return true;
            // getClass is compared instead of instanceof, so a subclass instance never equals a
            // plain Progress.
            if (o == null || getClass() != o.getClass()) return false;

            final Progress progress = (Progress) o;

            if (offset != progress.offset) return false;
            // Two Progress values are equal when the offsets match and the URLs are both null or
            // equal by String.equals.
            return URL != null ? URL.equals(progress.URL) : progress.URL == null;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares; for example, offset 5 and a null
            // URL give 31 * 5 + 0 = 155.
            int result = offset;
            result = 31 * result + (URL != null ? URL.hashCode() : 0);
            return result;
        }
    }

    /**
     * These keys name the JSON fields and also the TrackingPixel names matched in
     * getVastVideoTracking; matching uses String.equals, so case must agree exactly.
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
    /**
     * closeLinear is used only as a pixel name: such pixels land in closes, and toJson writes no
     * closeLinear key, so after serialization they appear under close.
     */
    public static final String FIELD_CLOSE_LINEAR = "closeLinear";
    public static final String FIELD_PROGRESS = "progress";
    public static final String FIELD_SKIP = "skip";

    /**
     * Each list is final and starts empty, so fromJson and getVastVideoTracking add to it in place
     * and a caller never finds a null list.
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
    /**
     * Unlike the other lists, each progress entry keeps an offset with its URL.
     */
    public final List<Progress> progresses = new ArrayList<>();
    public final List<String> skips = new ArrayList<>();

    /**
     * Deserialize a JSON string to {@link VastVideoTracking}.
     *
     * @param json The JSON string to deserialize.
     * @return The deserialize {@link VastVideoTracking}.
     * @throws JSONException If the string is unable to be deserialized.
     */
    public static VastVideoTracking fromJson(String json) throws JSONException {
        // Returns null for null input rather than an empty instance.
        if(json == null) {
            return null;
        }

        // The argument must be a JSON object. A missing key gives an empty list through toList,
        // while an array element that cannot be read as a string throws JSONException.
        JSONObject jsonObject = new JSONObject(json);
        VastVideoTracking vastVideoTracking = new VastVideoTracking();

        for (String impressionTracker : toList(jsonObject.optJSONArray(FIELD_IMPRESSION_TRACKER))) {
            vastVideoTracking.impressionTracker.add(impressionTracker);
        }

        for (String start : toList(jsonObject.optJSONArray(FIELD_START))) {
            vastVideoTracking.starts.add(start);
        }

        for (String firstQuartile : toList(jsonObject.optJSONArray(FIELD_FIRST_QUARTILE))) {
            vastVideoTracking.firstQuartiles.add(firstQuartile);
        }

        for (String midPoint : toList(jsonObject.optJSONArray(FIELD_MIDPOINT))) {
            vastVideoTracking.midPoints.add(midPoint);
        }

        for (String thirdQuartile : toList(jsonObject.optJSONArray(FIELD_THIRD_QUARTILE))) {
            vastVideoTracking.thirdQuartiles.add(thirdQuartile);
        }

        for (String complete : toList(jsonObject.optJSONArray(FIELD_COMPLETE))) {
            vastVideoTracking.completes.add(complete);
        }

        for (String click : toList(jsonObject.optJSONArray(FIELD_CLICK))) {
            vastVideoTracking.clicks.add(click);
        }

        for (String creativeView : toList(jsonObject.optJSONArray(FIELD_CREATIVE_VIEW))) {
            vastVideoTracking.creativeViews.add(creativeView);
        }

        for (String close : toList(jsonObject.optJSONArray(FIELD_CLOSE))) {
            vastVideoTracking.closes.add(close);
        }

        // Each progress element is itself a JSON string, parsed in turn by Progress.fromJson; this
        // is the form toJson writes.
        for (String progress : toList(jsonObject.optJSONArray(FIELD_PROGRESS))) {
            Progress _progress = Progress.fromJson(progress);
            vastVideoTracking.progresses.add(_progress);
        }

        for (String skip : toList(jsonObject.optJSONArray(FIELD_SKIP))) {
            vastVideoTracking.skips.add(skip);
        }

        return vastVideoTracking;
    }

    /**
     * Serializes a {@link VastVideoTracking} to JSON String.
     *
     * @param vastVideoTracking VastVideoTracking to serialize
     * @return a JSON {@link String} representing the VastVideoTracking.
     * @throws JSONException If the value is unable to be serialized
     */
    public static String toJson(VastVideoTracking vastVideoTracking) throws JSONException {
        if(vastVideoTracking == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        // JSONObject.wrap turns each List into a JSONArray of its strings; empty lists become
        // empty arrays, so every key appears in the output.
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

        // Progress entries are written as JSON strings, not nested objects, so fromJson must parse
        // each one a second time.
        JSONArray jsonArray = new JSONArray();

        for(Progress progress : vastVideoTracking.progresses){
            jsonArray.put(Progress.toJson(progress));
        }

        jsonObject.put(FIELD_PROGRESS, jsonArray);

        return jsonObject.toString();
    }

    /**
     * Returns an empty list for a null array, so the loops in fromJson need no null checks;
     * elements keep their array order.
     */
    private static List<String> toList(JSONArray jsonArr) throws JSONException {
        List<String> list = new ArrayList<>();

        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                list.add(jsonArr.getString(i));
            }
        }

        return list;
    }

    /**
     * Parse a list of tracking pixels into a {@link VastVideoTracking}.
     *
     * @param trackingPixels List of tracking pixels to be parsed
     * @return {@link VastVideoTracking}
     */
    public static VastVideoTracking getVastVideoTracking(List<TrackingPixel> trackingPixels) {
        // Starts from a fresh, empty instance.
        return getVastVideoTracking(null, trackingPixels);
    }

    /**
     * Parse a list of tracking pixels into a {@link VastVideoTracking}.
     *
     * @param vastVideoTracking a VastVideoTracking to start from; the parsed tracking pixels will be added to this.
     * @param trackingPixels List of tracking pixels to be parsed.
     * @return A {@link VastVideoTracking} with pixels found in trackingPixels added to it.
     */
    public static VastVideoTracking getVastVideoTracking(VastVideoTracking vastVideoTracking, List<TrackingPixel> trackingPixels) {

        // A supplied instance is changed in place and returned; only null leads to a new one.
        if(vastVideoTracking == null){
            vastVideoTracking = new VastVideoTracking();
        }

        // trackingPixels must not be null, or the for-each loop throws NullPointerException. Each
        // pixel goes to the first branch whose name it matches, and both close and closeLinear go
        // into closes.
        for(TrackingPixel trackingPixel : trackingPixels){
            DraraTixLog.d("trackingPixel - "+ trackingPixel.url);
            if(FIELD_IMPRESSION_TRACKER.equals(trackingPixel.name)){
                vastVideoTracking.impressionTracker.add(trackingPixel.url);
            }
            else if (FIELD_CLICK.equals(trackingPixel.name)){
                vastVideoTracking.clicks.add(trackingPixel.url);
            }
            else if (FIELD_START.equals(trackingPixel.name)){
                vastVideoTracking.starts.add(trackingPixel.url);
            }
            else if (FIELD_FIRST_QUARTILE.equals(trackingPixel.name)){
                vastVideoTracking.firstQuartiles.add(trackingPixel.url);
            }
            else if (FIELD_MIDPOINT.equals(trackingPixel.name)){
                vastVideoTracking.midPoints.add(trackingPixel.url);
            }
            else if (FIELD_THIRD_QUARTILE.equals(trackingPixel.name)){
                vastVideoTracking.thirdQuartiles.add(trackingPixel.url);
            }
            else if (FIELD_COMPLETE.equals(trackingPixel.name)){
                vastVideoTracking.completes.add(trackingPixel.url);
            }
            else if (FIELD_CREATIVE_VIEW.equals(trackingPixel.name)){
                vastVideoTracking.creativeViews.add(trackingPixel.url);
            }
            else if (FIELD_CLOSE.equals(trackingPixel.name) || FIELD_CLOSE_LINEAR.equals(trackingPixel.name)){
                vastVideoTracking.closes.add(trackingPixel.url);
            }
            else if (FIELD_PROGRESS.equals(trackingPixel.name)){
                // Progress pixels keep their offset; the other categories keep only the URL.
                vastVideoTracking.progresses.add(new Progress(trackingPixel.offset, trackingPixel.url));
            }
            else if (FIELD_SKIP.equals(trackingPixel.name)){
                vastVideoTracking.skips.add(trackingPixel.url);
            }
            else {
                // A pixel with any other name, or with a null name, is logged and dropped rather
                // than failing the whole list.
                DraraTixLog.d("not adding this to vastVideoTracking - "+ trackingPixel.url);
            }
        }

        return vastVideoTracking;
    }

    @Override
    public boolean equals(Object o) {
        // Every list is compared in order, so the same URLs in a different order make two
        // instances unequal; the getClass check also keeps subclasses from matching.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VastVideoTracking that = (VastVideoTracking) o;

        if (impressionTracker != null ? !impressionTracker.equals(that.impressionTracker) : that.impressionTracker != null)
            return false;
        if (starts != null ? !starts.equals(that.starts) : that.starts != null) return false;
        if (firstQuartiles != null ? !firstQuartiles.equals(that.firstQuartiles) : that.firstQuartiles != null)
            return false;
        if (midPoints != null ? !midPoints.equals(that.midPoints) : that.midPoints != null)
            return false;
        if (thirdQuartiles != null ? !thirdQuartiles.equals(that.thirdQuartiles) : that.thirdQuartiles != null)
            return false;
        if (completes != null ? !completes.equals(that.completes) : that.completes != null)
            return false;
        if (clicks != null ? !clicks.equals(that.clicks) : that.clicks != null) return false;
        if (creativeViews != null ? !creativeViews.equals(that.creativeViews) : that.creativeViews != null)
            return false;
        if (closes != null ? !closes.equals(that.closes) : that.closes != null) return false;
        if (progresses != null ? !progresses.equals(that.progresses) : that.progresses != null)
            return false;
        // Reached only when all earlier lists match; skips decides the result.
        return skips != null ? skips.equals(that.skips) : that.skips == null;
    }
}
