/*
 * Collects a video ad's tracking URLs into nine lists, one per playback or interaction event, and
 * carries them through Gson and Android Parcels. An instance is filled in one of three ways: by
 * Gson through the serialized names, by getVastVideoTracking sorting a list of TrackingPixel by
 * name, or by the Parcel constructor. The add methods append to the current lists, and the setters
 * replace them outright. writeToParcel and the Parcel constructor share one fixed order of the
 * nine lists, so that order must stay the same in both.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VastVideoTracking implements Parcelable {

    // INSTANCE VARIABLES ------------------------------------------------------
    public static final String FIELD_IMPRESSION_TRACKER = "impression";
    public static final String FIELD_START = "start";
    public static final String FIELD_FIRST_QUARTILE = "firstQuartile";
    public static final String FIELD_MIDPOINT = "midpoint";
    public static final String FIELD_THIRD_QUARTILE = "thirdQuartile";
    public static final String FIELD_COMPLETE = "complete";
    public static final String FIELD_CLICK = "click";
    public static final String FIELD_CREATIVE_VIEW = "creativeView";
    public static final String FIELD_CLOSE_LINEAR = "closeLinear";

    /**
     * Every list starts empty, so the add methods and equals work on a new instance straight away;
     * Gson runs the no-arg constructor, so a key missing from the JSON leaves its list empty
     * rather than null.
     */
    @SerializedName("impression") private List<String> impressionTracker = new ArrayList<>();                 //tracking url list which needs to be called on screen is presented for user to view the ad.
    @SerializedName("start") private List<String> starts = new ArrayList<>();                                 //tracking url list which needs to be called when the ad starts playback
    @SerializedName("firstQuartile") private List<String> firstQuartiles = new ArrayList<>();                 //tracking url list which needs to be called when the ad reaches the first Quartile
    @SerializedName("midpoint") private List<String> midPoints = new ArrayList<>();                           //tracking url list which needs to be called when the ad reaches the midpoint during playback.
    @SerializedName("thirdQuartile") private List<String> thirdQuartiles = new ArrayList<>();                 //tracking url list which needs to be called when the ad reaches the third Quartile
    @SerializedName("complete") private List<String> completes = new ArrayList<>();                           //tracking url list which needs to be called when the ad completes playback.
    @SerializedName("click") private List<String> clicks = new ArrayList<>();                                 //tracking url list which needs to be called on click.
    @SerializedName("creativeView") private List<String> creativeView = new ArrayList<>();                     //tracking url list for the creativeView event.
    @SerializedName("closeLinear") private List<String> closeLinear = new ArrayList<>();                       //tracking url list for the closeLinear event.

    // INITIALIZATION ----------------------------------------------------------

    public VastVideoTracking() {

    }

    /**
     * readStringList fills the lists that already exist in place. The reads must follow exactly
     * the order that writeToParcel writes in, because a Parcel holds only values and no field
     * names, and a swapped pair would put one event's URLs under another event.
     */
    public VastVideoTracking(Parcel src) {
        src.readStringList(this.impressionTracker);
        src.readStringList(this.starts);
        src.readStringList(this.firstQuartiles);
        src.readStringList(this.midPoints);
        src.readStringList(this.thirdQuartiles);
        src.readStringList(this.completes);
        src.readStringList(this.clicks);
        src.readStringList(this.creativeView);
        src.readStringList(this.closeLinear);
    }

    // PARCELABLE IMPLEMENTATION -----------------------------------------------

    @Override
    public int describeContents() {
        // this Parcelable does not contain any Parcelable fields
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A list made null through a setter is written as an empty list, so the receiving side
        // always rebuilds nine lists, and null comes back as empty.
        dest.writeStringList(this.impressionTracker == null ? new ArrayList<>(0) : this.impressionTracker);
        dest.writeStringList(this.starts == null ? new ArrayList<>(0) : this.starts);
        dest.writeStringList(this.firstQuartiles == null ? new ArrayList<>(0) : this.firstQuartiles);
        dest.writeStringList(this.midPoints == null ? new ArrayList<>(0) : this.midPoints);
        dest.writeStringList(this.thirdQuartiles == null ? new ArrayList<>(0) : this.thirdQuartiles);
        dest.writeStringList(this.completes == null ? new ArrayList<>(0) : this.completes);
        dest.writeStringList(this.clicks == null ? new ArrayList<>(0) : this.clicks);
        dest.writeStringList(this.creativeView ==null ? new ArrayList<>(0) : this.creativeView);
        dest.writeStringList(this.closeLinear == null ? new ArrayList<>(0) : this.closeLinear);
    }

    /** Used to instantiate using our {@link #VastVideoTracking(Parcel)} constructor. */
    public static final Creator<VastVideoTracking> CREATOR = new Creator<VastVideoTracking>() {
        // Android calls this to rebuild an instance from a Parcel written by writeToParcel.
        @Override
        public VastVideoTracking createFromParcel(Parcel source) {
            return new VastVideoTracking(source);
        }

        @Override
        public VastVideoTracking[] newArray(int size) {
            return new VastVideoTracking[size];
        }
    };

    // STATIC FACTORY ----------------------------------------------------------

    public static VastVideoTracking getVastVideoTracking(List<TrackingPixel> pixels) {
        // Each pixel goes to the list whose constant equals its name exactly, with case counting;
        // a name that matches no constant, or a null name, is skipped. For example, the pixels
        // start/u1, click/u2, start/u3, pause/u4 give starts [u1, u3] and clicks [u2], and u4 is
        // dropped. Duplicates are kept in input order, and a null pixels list throws
        // NullPointerException.
        VastVideoTracking videoTracking = new VastVideoTracking();
        for (TrackingPixel trackingPixel : pixels) {
            if (FIELD_IMPRESSION_TRACKER.equals(trackingPixel.getName())) {
                videoTracking.addImpressionTrackers(trackingPixel.getUrl());
            } else if (FIELD_CLICK.equals(trackingPixel.getName())) {
                videoTracking.addClicks(trackingPixel.getUrl());
            } else if (FIELD_START.equals(trackingPixel.getName())) {
                videoTracking.addStarts(trackingPixel.getUrl());
            } else if (FIELD_FIRST_QUARTILE.equals(trackingPixel.getName())) {
                videoTracking.addFirstQuartiles(trackingPixel.getUrl());
            } else if (FIELD_MIDPOINT.equals(trackingPixel.getName())) {
                videoTracking.addMidPoints(trackingPixel.getUrl());
            } else if (FIELD_THIRD_QUARTILE.equals(trackingPixel.getName())) {
                videoTracking.addThirdQuartiles(trackingPixel.getUrl());
            } else if(FIELD_COMPLETE.equals(trackingPixel.getName())) {
                videoTracking.addCompletes(trackingPixel.getUrl());
            } else if(FIELD_CREATIVE_VIEW.equals(trackingPixel.getName())) {
                videoTracking.addCreativeView(trackingPixel.getUrl());
            } else if(FIELD_CLOSE_LINEAR.equals(trackingPixel.getName())) {
                videoTracking.addCloseLinear(trackingPixel.getUrl());
            }
        }
        return videoTracking;
    }

    /**
     * Appends without any check, so null and duplicate URLs are kept. It needs the list to be
     * non-null, which stops holding once the setter has stored null.
     */
    public void addImpressionTrackers(String impressionTracker) {
        this.impressionTracker.add(impressionTracker);
    }

    public void addStarts(String start) {
        this.starts.add(start);
    }

    public void addFirstQuartiles(String firstQuartile) {
        this.firstQuartiles.add(firstQuartile);
    }

    public void addMidPoints(String midPoint) {
        this.midPoints.add(midPoint);
    }

    public void addThirdQuartiles(String thirdQuartile) {
        this.thirdQuartiles.add(thirdQuartile);
    }

    public void addCompletes(String complete) {
        this.completes.add(complete);
    }

    public void addClicks(String clicks) {
        this.clicks.add(clicks);
    }

    public void addCreativeView(String start) {
        this.creativeView.add(start);
    }

    public void addCloseLinear(String closeLinear) {
        this.closeLinear.add(closeLinear);
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes show up in this object
     * and in what it writes to a Parcel.
     */
    public List<String> getImpressionTracker() {
        return impressionTracker;
    }

    /**
     * Stores the caller's reference as it is, with no copy; later changes made through that
     * reference change this object, and null is accepted.
     */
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
        return creativeView;
    }

    public void setCreativeView(List<String> creativeView) {
        this.creativeView = creativeView;
    }

    public List<String> getCloseLinear() {
        return closeLinear;
    }

    public void setCloseLinear(List<String> closeLinear) {
        this.closeLinear = closeLinear;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object other) {
        // Two instances are equal only when all nine pairs of lists are equal under List.equals,
        // which compares elements in order, so [a, b] and [b, a] count as different. Each list of
        // the other instance is dereferenced directly, so they are expected to be non-null.
        if (this == other) {
            return true;
        }

        if (!(other instanceof VastVideoTracking)) {
            return false;
        }
        VastVideoTracking vastVideoTracking = (VastVideoTracking) other;
        if (vastVideoTracking.impressionTracker.equals(impressionTracker)
                && vastVideoTracking.starts.equals(starts)
                && vastVideoTracking.firstQuartiles.equals(firstQuartiles)
                && vastVideoTracking.midPoints.equals(midPoints)
                && vastVideoTracking.thirdQuartiles.equals(thirdQuartiles)
                && vastVideoTracking.completes.equals(completes)
                && vastVideoTracking.clicks.equals(clicks)
                && vastVideoTracking.creativeView.equals(creativeView)
                && vastVideoTracking.closeLinear.equals(closeLinear)){
            return true;
        }
        return false;
    }
}
