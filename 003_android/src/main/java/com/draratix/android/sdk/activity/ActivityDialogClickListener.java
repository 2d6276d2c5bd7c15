package com.draratix.android.sdk.activity;

import android.view.View;

/**
 * This class is used to display the exit Dialog when something is tapped.
 */
final class ActivityDialogClickListener implements View.OnClickListener {
    /**
     * Build a new instance of ActivityDialogClickListener
     * @param controller the controller to use.
     */
    ActivityDialogClickListener(final VastPlayerViewController controller) {
        this.controller = controller;
    }

    /**
     * Displays exit dialog.
     * @param v a View to be clicked (not used)
     */
    public void onClick(final View v) {
        // exitDialog must be set before this listener can receive a click.
        this.controller.exitDialog.show();
    }

    /**
     * The controller to use for finding resources to operate.
     */
    final VastPlayerViewController controller;
}
