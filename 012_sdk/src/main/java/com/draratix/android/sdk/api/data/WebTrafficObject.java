package com.draratix.android.sdk.api.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web traffic task: pages to visit, how long to stay, and where to report completion.
 */
public class WebTrafficObject implements Serializable, FromJson {
    private String completionUrl;
    private int minimumVisitTimeInSeconds;
    private int maximumPageLoadWaitTimeInSeconds;
    private int viewingId;
    private ArrayList<WebTrafficURL> urls;

    private Object pr;

    @Override
    public void inflate(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            this.completionUrl = jsonObject.optString("completion_url");
            // Both time limits default to 15 seconds when the key is missing or not a number.
            this.minimumVisitTimeInSeconds = jsonObject.optInt("minimum_visit_time_in_seconds", 15);
            this.maximumPageLoadWaitTimeInSeconds = jsonObject.optInt("maximum_page_load_wait_time_in_seconds", 15);
            // A missing viewing_id gives 0.
            this.viewingId = jsonObject.optInt("viewing_id", 0);
            this.urls = DataUtils.inflateArray(jsonObject, "urls", WebTrafficURL.class);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<WebTrafficURL> getUrls() {
        return urls;
    }

    public int getMinimumVisitTimeInSeconds() {
        return this.minimumVisitTimeInSeconds;
    }

    public String getCompletionUrl() {
        return this.completionUrl;
    }

    public int getMaximumPageLoadWaitTimeInSeconds() {
        return this.maximumPageLoadWaitTimeInSeconds;
    }

    /**
     * Returns the int boxed as an Integer, typed as Object.
     */
    public Object getViewingId() {
        return this.viewingId;
    }

    public static class WebTrafficURL implements Serializable, FromJson {
        private String url;
        private ArrayList<String> onPageLoadJS;

        @Override
        public void inflate(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                this.url = jsonObject.optString("url");
                this.onPageLoadJS = new ArrayList<>();
                // getJSONArray throws when "on_page_load_js" is missing, so the null check below
                // never triggers; the catch then leaves url set and the script list empty.
                JSONArray onPageLoadJSArray = jsonObject.getJSONArray("on_page_load_js");

                if (onPageLoadJSArray != null) {
                    int len = onPageLoadJSArray.length();
                    for (int i = 0; i < len; i++) {
                        // Each element is stored via toString, so numbers or objects in the array
                        // become their text form.
                        this.onPageLoadJS.add(onPageLoadJSArray.get(i).toString());
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getUrl() {
            return url;
        }

        public ArrayList<String> getOnPageLoadJS() {
            return onPageLoadJS;
        }
    }
}
