package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

/**
 * Describes a single web traffic campaign.
 *
 */
@SuppressWarnings("PMD.ImmutableField")
public final class WebTrafficObject implements Parcelable {

    // INSTANCE VARIABLES ------------------------------------------------------

    @SerializedName("urls")
    private final ImmutableList<WebTrafficURL> urls; // list of WebTrafficURLs to visit

    @SerializedName("completion_url")
    private final String completionUrl; // completion report url

    @SerializedName("viewing_id")
    private final String viewingId; // string representing the campaign

    /**
     * Stored as a whole number of seconds; a value of 30 means a 30 second minimum for each URL.
     */
    @SerializedName("minimum_visit_time_in_seconds")
    private final int minimumVisitTimeInSeconds; // minimum visit time in seconds per WebTrafficURL

    @SerializedName("maximum_page_load_wait_time_in_seconds")
    private final int maximumPageLoadWaitTimeInSeconds; // maximum page load time in seconds

    /**
     * Constructor used by {@link Parcelable}'s {@link #CREATOR} to re-create instances of this
     * class that have been serialized and deserialized after being passed as {@link Intent}
     * extras.
     *
     * @param in the {@link Parcel} belonging to the object
     */
    public WebTrafficObject(final Parcel in) {
        // Read order must match writeToParcel: completion URL, viewing id, minimum visit time,
        // maximum load wait, then URLs.
        completionUrl = Utils.readStringFromParcel(in);
        viewingId = Utils.readStringFromParcel(in);
        minimumVisitTimeInSeconds = in.readInt();
        maximumPageLoadWaitTimeInSeconds = in.readInt();
        // The URL list is written last, so it is read last. A null list written by writeTypedList
        // comes back null here and is kept as a null urls field.
        final List<WebTrafficURL> urlList = in.createTypedArrayList(WebTrafficURL.CREATOR);
        urls = (urlList != null) ? new ImmutableList<>(urlList.toArray(new WebTrafficURL[urlList.size()])) : null;
    }

    // PARCELABLE IMPLEMENTATION -----------------------------------------------

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        // no Parcelable fields
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Utils.writeStringToParcel(dest, completionUrl);
        Utils.writeStringToParcel(dest, viewingId);
        dest.writeInt(minimumVisitTimeInSeconds);
        dest.writeInt(maximumPageLoadWaitTimeInSeconds);
        dest.writeTypedList(urls);
    }

    /** Used to instantiate using {@link #WebTrafficObject(Parcel)}. */
    public static final Creator<WebTrafficObject> CREATOR = new Creator<WebTrafficObject>() {

        /** {@inheritDoc} */
        @Override
        public WebTrafficObject createFromParcel(final Parcel source) {
            return new WebTrafficObject(source);
        }

        /** {@inheritDoc} */
        @Override
        public WebTrafficObject[] newArray(int size) {
            return new WebTrafficObject[size];
        }
    };

    // BASE METHOD IMPLEMENTATION ----------------------------------------------

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof WebTrafficObject)) {
            return false;
        }

        final WebTrafficObject object = (WebTrafficObject) other;

        // Strings compare null-safely through TextUtils, but urls.equals throws when the other
        // object's urls is null.
        return TextUtils.equals(object.completionUrl, completionUrl)
                && TextUtils.equals(object.viewingId, viewingId)
                && object.minimumVisitTimeInSeconds == minimumVisitTimeInSeconds
                && object.maximumPageLoadWaitTimeInSeconds == maximumPageLoadWaitTimeInSeconds
                && object.urls.equals(urls);
    }

    // GETTERS -----------------------------------------------------------------

    public final ImmutableList<WebTrafficURL> getUrls() {
        return urls;
    }

    public final int getMinimumVisitTimeInSeconds() {
        // These getters, unlike getUrls, go through Utils.assertRunningOnMainThread and so are
        // meant to be called only from the main thread.
        Utils.assertRunningOnMainThread();
        return minimumVisitTimeInSeconds;
    }

    public final String getCompletionUrl() {
        Utils.assertRunningOnMainThread();
        return completionUrl;
    }

    public final int getMaximumPageLoadWaitTimeInSeconds() {
        Utils.assertRunningOnMainThread();
        return maximumPageLoadWaitTimeInSeconds;
    }

    public final String getViewingId() {
        Utils.assertRunningOnMainThread();
        return viewingId;
    }

    // INNER CLASSES -----------------------------------------------------------

    // this data class describes a single URL to visit
    // and includes a list of javascript to execute onPageLoad.
    public static final class WebTrafficURL implements Parcelable {

        // INSTANCE VARIABLES --------------------------------------------------

        @SerializedName("url")
        private final String url; // URL to visit

        @SerializedName("on_page_load_js")
        private final ImmutableList<String> onPageLoadJS; // list of Javascript to execute onPageLoad

        // INITIALIZATION ------------------------------------------------------

        /**
         * Constructor used by {@link Parcelable}'s {@link #CREATOR} to re-create instances of this
         * class that have been serialized and deserialized after being passed as {@link Intent}
         * extras.
         *
         * @param in the {@link Parcel} belonging to the object
         */
        public WebTrafficURL(final Parcel in) {
            // Order must match writeToParcel: the URL string first, then the script list.
            url = Utils.readStringFromParcel(in);
            final List<String> jsList = in.createStringArrayList();
            // A null script list written by writeStringList comes back null and stays null here.
            onPageLoadJS = jsList != null ? new ImmutableList<>(jsList.toArray(new String[jsList.size()])) : null;
        }

        /**
         * Canonical constructor to instantiate a new object with a pre-set URL and Javascript
         * payload.
         *
         * @param url the URL for the object.
         * @param onPageLoadJS the list of Javascript to execute when this object's {@link #url} is loaded.
         */
        public WebTrafficURL(final String url, final ImmutableList<String> onPageLoadJS) {
            this.url = url;
            this.onPageLoadJS = onPageLoadJS;
        }

        // PARCELABLE IMPLEMENTATION -------------------------------------------

        /** {@inheritDoc} */
        @Override
        public int describeContents() {
            // no Parcelable fields
            return 0;
        }

        /** {@inheritDoc} */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            Utils.writeStringToParcel(dest, url);
            dest.writeStringList(onPageLoadJS);
        }

        /** Used to instantiate using {@link #WebTrafficURL(Parcel)}. */
        public static final Creator<WebTrafficURL> CREATOR = new Creator<WebTrafficURL>() {

            /** {@inheritDoc} */
            @Override
            public WebTrafficURL createFromParcel(final Parcel source) {
                return new WebTrafficURL(source);
            }

            /** {@inheritDoc} */
            @Override
            public WebTrafficURL[] newArray(final int size) {
                return new WebTrafficURL[size];
            }
        };

        // GETTERS -------------------------------------------------------------

        public final String getUrl() {
            return url;
        }

        public final ImmutableList<String> getOnPageLoadJS() {
            return onPageLoadJS;
        }

        // BASE METHOD IMPLEMENTATION ------------------------------------------

        /** {@inheritDoc} */
        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }

            if (!(other instanceof WebTrafficURL)) {
                return false;
            }

            final WebTrafficURL urlObject = (WebTrafficURL) other;

            // Throws when the other object's onPageLoadJS is null, even if this one's is also
            // null.
            return TextUtils.equals(urlObject.url, url)
                    && urlObject.onPageLoadJS.equals(onPageLoadJS);
        }
    }
}
