/*
 * Holds a viewing id, a token and a probability that Gson reads from viewing_id, token and
 * probability_of_duration_update; each getter calls Utils.assertRunningOnMainThread, and the class
 * has no setters.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

public class Trampoline {
    @SerializedName("viewing_id")
    private int viewingId;
    @SerializedName("token")
    private String token;
    /**
     * Keeps -1.0f when the JSON omits the key, because Gson builds the object with the implicit
     * constructor.
     */
    @SerializedName("probability_of_duration_update")
    private float probabilityOfDurationUpdate = -1.0f;

    public int getViewingId() {
        Utils.assertRunningOnMainThread();
        return viewingId;
    }

    public String getToken() {
        Utils.assertRunningOnMainThread();
        return token;
    }

    public float getProbabilityOfDurationUpdate() {
        Utils.assertRunningOnMainThread();
        return probabilityOfDurationUpdate;
    }
}
