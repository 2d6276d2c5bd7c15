/*
 * Collects VAST video tracking URLs into one list per event, serialized by Gson under the VAST
 * event names in the FIELD_ constants. The static getVastVideoTracking methods sort a flat list of
 * TrackingPixel objects into those lists by pixel name, into either a fresh instance or one passed
 * in, through the add methods. Every list starts as an empty ArrayList, so the add methods work on
 * a new instance. The setters swap in the caller's list, and later adds then go into that list.
 * Progress pairs a progress URL with its offset and gives the pair value equality.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VastVideoTracking {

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
     * Has no field of its own: pixels with this name are filed with "close" pixels in closes.
     */
    public static final String FIELD_CLOSE_LINEAR = "closeLinear";
    public static final String FIELD_PROGRESS = "progress";
    public static final String FIELD_SKIP = "skip";

    @SerializedName(FIELD_IMPRESSION_TRACKER)
    private List<String> impressionTracker = new ArrayList<>();
    @SerializedName(FIELD_START)
    private List<String> starts = new ArrayList<>();
    @SerializedName(FIELD_FIRST_QUARTILE)
    private List<String> firstQuartiles = new ArrayList<>();
    @SerializedName(FIELD_MIDPOINT)
    private List<String> midPoints = new ArrayList<>();
    @SerializedName(FIELD_THIRD_QUARTILE)
    private List<String> thirdQuartiles = new ArrayList<>();
    @SerializedName(FIELD_COMPLETE)
    private List<String> completes = new ArrayList<>();
    @SerializedName(FIELD_CLICK)
    private List<String> clicks = new ArrayList<>();
    @SerializedName(FIELD_CREATIVE_VIEW)
    private List<String> creativeViews = new ArrayList<>();
    @SerializedName(FIELD_CLOSE)
    private List<String> closes = new ArrayList<>();
    @SerializedName(FIELD_PROGRESS)
    private List<Progress> progresses = new ArrayList<>();
    @SerializedName(FIELD_SKIP)
    private List<String> skips = new ArrayList<>();

    /**
     * Converts a single list of tracking pixels into VAST specific tracking fields.
     *
     * @param trackingPixels the list of tracking pixels to convert.
     * @return a VastVideoTracking Object with pixels converted to tracker fields.
     */
    public static VastVideoTracking getVastVideoTracking(List<TrackingPixel> trackingPixels) {
        // Passing null makes the two-argument form start from a new, empty instance.
        return getVastVideoTracking(null, trackingPixels);
    }

    /**
     * Takes in a list of tracking pixels and optionally builds on top of the parameter videoTracking.
     *
     * @param videoTracking  the VastVideoTracking to build upon.
     * @param trackingPixels the list of tracking pixels to convert.
     * @return the VastVideoTracking that takes the tracking pixels and converts them into tracker fields.
     */
    public static VastVideoTracking getVastVideoTracking(VastVideoTracking videoTracking,
                                                         List<TrackingPixel> trackingPixels) {
        // When an instance is given, it is changed in place and returned, so pixels are appended
        // after any URLs it already held.
        if (videoTracking == null) {
            videoTracking = new VastVideoTracking();
        }
        // trackingPixels must not be null. Each pixel goes to at most one list, chosen by the
        // first name that matches. Order and duplicates are kept, and a pixel whose name matches
        // no constant, or is null, is dropped. For example, pixels named start, foo and start add
        // two URLs to starts and nothing else.
        for (TrackingPixel pixel : trackingPixels) {
            if (FIELD_IMPRESSION_TRACKER.equals(pixel.getName())) {
                videoTracking.addImpressionTrackers(pixel.getUrl());
            } else if (FIELD_CLICK.equals(pixel.getName())) {
                videoTracking.addClicks(pixel.getUrl());
            } else if (FIELD_START.equals(pixel.getName())) {
                videoTracking.addStarts(pixel.getUrl());
            } else if (FIELD_FIRST_QUARTILE.equals(pixel.getName())) {
                videoTracking.addFirstQuartiles(pixel.getUrl());
            } else if (FIELD_MIDPOINT.equals(pixel.getName())) {
                videoTracking.addMidPoints(pixel.getUrl());
            } else if (FIELD_THIRD_QUARTILE.equals(pixel.getName())) {
                videoTracking.addThirdQuartiles(pixel.getUrl());
            } else if (FIELD_COMPLETE.equals(pixel.getName())) {
                videoTracking.addCompletes(pixel.getUrl());
            } else if (FIELD_CREATIVE_VIEW.equals(pixel.getName())) {
                videoTracking.addCreativeView(pixel.getUrl());
            } else if (FIELD_CLOSE.equals(pixel.getName()) || FIELD_CLOSE_LINEAR.equals(pixel.getName())) {
                videoTracking.addCloseLinear(pixel.getUrl());
            } else if (FIELD_PROGRESS.equals(pixel.getName())) {
                // getOffset returns an Integer that is unboxed here, so a progress pixel built
                // with the two-argument TrackingPixel constructor (null offset) throws
                // NullPointerException. Progress pixels must therefore carry an offset.
                videoTracking.addProgress(new Progress(pixel.getOffset(), pixel.getUrl()));
            } else if (FIELD_SKIP.equals(pixel.getName())) {
                videoTracking.addSkip(pixel.getUrl());
            }
        }
        return videoTracking;
    }

    public void addImpressionTrackers(String url) {
        impressionTracker.add(url);
    }

    public void addStarts(String url) {
        starts.add(url);
    }

    public void addFirstQuartiles(String url) {
        firstQuartiles.add(url);
    }

    public void addMidPoints(String url) {
        midPoints.add(url);
    }

    public void addThirdQuartiles(String url) {
        thirdQuartiles.add(url);
    }

    public void addCompletes(String url) {
        completes.add(url);
    }

    public void addClicks(String url) {
        clicks.add(url);
    }

    public void addCreativeView(String url) {
        creativeViews.add(url);
    }

    public void addCloseLinear(String url) {
        closes.add(url);
    }

    public void addProgress(Progress progress) {
        progresses.add(progress);
    }

    public void addSkip(String url) {
        skips.add(url);
    }

    /**
     * Each getter returns the live list, not a copy, so a caller's edits change what this object
     * serializes.
     */
    public List<String> getImpressionTracker() {
        return impressionTracker;
    }

    public void setImpressionTracker(List<String> impressionTracker) {
        this.impressionTracker = impressionTracker;
    }

    public List<String> getStarts() {
        return starts;
    }

    public void setStarts(List<String> starts) {
        this.starts = starts;
    }

    public List<String> getFirstQuartiles() {
        return firstQuartiles;
    }

    public void setFirstQuartiles(List<String> firstQuartiles) {
        this.firstQuartiles = firstQuartiles;
    }

    public List<String> getMidPoints() {
        return midPoints;
    }

    public void setMidPoints(List<String> midPoints) {
        this.midPoints = midPoints;
    }

    public List<String> getThirdQuartiles() {
        return thirdQuartiles;
    }

    public void setThirdQuartiles(List<String> thirdQuartiles) {
        this.thirdQuartiles = thirdQuartiles;
    }

    public List<String> getCompletes() {
        return completes;
    }

    public void setCompletes(List<String> completes) {
        this.completes = completes;
    }

    public List<String> getClicks() {
        return clicks;
    }

    public void setClicks(List<String> clicks) {
        this.clicks = clicks;
    }

    public List<String> getCreativeView() {
        return creativeViews;
    }

    public void setCreativeView(List<String> creativeView) {
        this.creativeViews = creativeView;
    }

    public List<String> getCloses() {
        return closes;
    }

    public void setCloses(List<String> closes) {
        this.closes = closes;
    }

    public List<Progress> getProgress() {
        return progresses;
    }

    public List<String> getSkips() {
        return skips;
    }

    /**
     * A wrapper class to encapsulate Progress tracking pixels with an offset.
     */
    public static class Progress {
        public final int offset;
        public final String URL;

        public Progress(int offset, String URL) {
            this.offset = offset;
            this.URL = URL;
        }

        @Override
        public String toString() {
            // Produces, for example, Progress{offset=25, URL='u'}.
            return "Progress{" +
                    "offset=" + offset +
                    ", URL='" + URL + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            // Two Progress values are equal when their offsets match and their URLs are both null
            // or equal. The getClass comparison means an instance of a subclass never equals a
            // plain Progress.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Progress progress = (Progress) o;

            return offset == progress.offset &&
                    (URL != null ? URL.equals(progress.URL) : progress.URL == null);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals. For example, offset 25 with a null URL gives 31
            // * 25 + 0 = 775.
            int result = offset;
            result = 31 * result + (URL != null ? URL.hashCode() : 0);
            return result;
        }
    }
}
