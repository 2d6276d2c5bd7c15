/*
 * Immutable record of one reward: its id, dollar value, maximum quantity and title, all fixed at
 * construction. Every constructor and getter first asserts that it is running on the main thread.
 */
package com.draratix.android.sdk;

import com.draratix.android.sdk.utility.Utils;

/**
 * This is a reward the app is utilizing.
 */
@SuppressWarnings({"Deprecation", "WeakerAccess"})
public final class DraraTixReward {
    @SuppressWarnings("FieldCanBeLocal")
    private final int rewardId;

    private final float valueInDollars;
    private final int maxQuanity;
    private final String title;

    //Without drawable
    public DraraTixReward(int rewardId, float valueInDollars, int maxQuanity, String title) {
        Utils.assertRunningOnMainThread();
        this.rewardId = rewardId;
        this.valueInDollars = valueInDollars;
        this.maxQuanity = maxQuanity;
        this.title = title;
    }

    // The drawable argument is discarded, and the main-thread assertion runs twice: once inside
    // the delegated constructor and again here.
    @Deprecated
    public DraraTixReward(int rewardId, float valueInDollars, int maxQuanity, String title, int drawable) {
        this(rewardId, valueInDollars, maxQuanity, title);
        Utils.assertRunningOnMainThread();
    }

    @Deprecated
    public int getDrawable() {
        Utils.assertRunningOnMainThread();
        // No drawable is stored, so this always returns -1, whatever drawable the deprecated
        // constructor was given.
        return -1;
    }

    public int getRewardId() {
        Utils.assertRunningOnMainThread();
        return rewardId;
    }

    public float getValueInDollars() {
        Utils.assertRunningOnMainThread();
        return valueInDollars;
    }

    public int getMaxQuanity() {
        Utils.assertRunningOnMainThread();
        return maxQuanity;
    }

    public String getTitle() {
        Utils.assertRunningOnMainThread();
        return title;
    }

}
