package com.draratix.android.sdk.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * This class represents the action taken when the video player is touched.
 */
final class ActivityTouchListener implements View.OnTouchListener {
    /**
     * Build a new instance of ActivityTouchListener
     * @param controller the controller to use.
     */
    ActivityTouchListener(final VastPlayerViewController controller) {
        this.controller = controller;
    }

    /**
     * Invoked to indicate the touch screen has been touched. It handles the touch if
     * the action is ACTION_UP and the video has not completed.
     *
     * @param v the view that has been touched.
     * @param event the motion event.
     * @return always true.
     */
    public boolean onTouch(final View v, final MotionEvent event) {
        // Only the finger-up event counts, so one tap triggers one handleTouch; touches after
        // completion are ignored.
        if (event.getAction() == MotionEvent.ACTION_UP && !this.controller.videoCompleted) {
            VastPlayerViewController.handleTouch(this.controller);
        }
        // The event is always consumed, including ACTION_DOWN, so this view keeps receiving the
        // rest of the gesture.
        return true;
    }

    /**
     * The controller to use for finding resources to operate.
     */
    final VastPlayerViewController controller;
}
