/*
 * An immutable reward description (id, dollar value, maximum quantity, title) that fromJson and
 * toJson convert to and from JSON using the same four keys.
 */
package com.draratix.android.sdk;

import com.draratix.android.sdk.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DraraTixReward {

    public final String title;
    final int rewardId;
    final float valueInDollars;
    final int maxQuantity;

    public static DraraTixReward fromJson(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        // optInt gives 0 for a missing or non-numeric key, and optDouble gives NaN, which the cast
        // keeps as a NaN float.
        int id = jsonObject.optInt("rewardId");
        float valueInDollars = (float)jsonObject.optDouble("valueInDollars");
        int maxQuantity = jsonObject.optInt("maxQuantity");
        String title = Utils.optString(jsonObject,"title");

        return new DraraTixReward(id, valueInDollars, maxQuantity, title);
    }

    public DraraTixReward(int id, float valueInDollars, int maxQuantity, String title) {
        // The constructor asserts the main thread, so fromJson must also be called from the main
        // thread.
        Utils.assertRunningOnMainThread();
        this.rewardId = id;
        this.valueInDollars = valueInDollars;
        this.maxQuantity = maxQuantity;
        this.title = title;
    }



    static String toJson(DraraTixReward draraTixReward) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rewardId", draraTixReward.rewardId);
        // The float is widened to double when stored, so 0.1f is written as 0.10000000149011612.
        jsonObject.put("valueInDollars", draraTixReward.valueInDollars);
        jsonObject.put("maxQuantity", draraTixReward.maxQuantity);
        jsonObject.put("title", draraTixReward.title);
        return jsonObject.toString();
    }
}
