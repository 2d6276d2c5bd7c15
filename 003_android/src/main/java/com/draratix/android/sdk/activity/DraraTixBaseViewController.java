/*
 * Holds an activity and a black root RelativeLayout for subclasses that implement the activity
 * lifecycle callbacks. initLayout fixes the orientation to sensor landscape and installs the root
 * layout as the activity's full-screen content.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.draratix.android.sdk.utility.Utils;

/**
 * Base class for activity logic and layout
 */
public abstract class DraraTixBaseViewController {
    /** The activity */
    final Activity activity;
    /** The root layout */
    final RelativeLayout rootLayout;
    /** Layout params for activity */
    RelativeLayout.LayoutParams layoutParams;

    /**
     * Constructor
     * @param activity the activity
     */
    DraraTixBaseViewController(Activity activity) {
        // Must run on the main thread, because it creates a view tied to the activity.
        Utils.assertRunningOnMainThread();
        this.activity = activity;
        rootLayout = new RelativeLayout(activity);
    }

    abstract void onCreate(Bundle savedInstanceState);
    abstract void onResume();
    abstract void onPause();
    abstract void onStart();
    abstract void onStop();
    abstract void onDestroy();

    /**
     * Initialize the layout
     */
    void initLayout() {
        Utils.assertRunningOnMainThread();

        // Sensor landscape still lets the screen flip between the two landscape sides.
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        this.rootLayout.setBackgroundColor(Color.BLACK);

        // The layout params are created here, so layoutParams stays null until initLayout has run
        // once.
        this.layoutParams = new android.widget.RelativeLayout.LayoutParams(
            android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
            android.widget.RelativeLayout.LayoutParams.MATCH_PARENT
        );

        this.layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.activity.setContentView(rootLayout, layoutParams);
    }
}
