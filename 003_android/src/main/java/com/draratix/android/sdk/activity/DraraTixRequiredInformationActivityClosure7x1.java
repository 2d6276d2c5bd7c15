package com.draratix.android.sdk.activity;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;

/**
 * Applies the fetched submit-button image as a color-overlay state-list background, so a press is
 * still shown, then counts one loaded slot.
 */
final class DraraTixRequiredInformationActivityClosure7x1 implements Runnable {

    final DraraTixRequiredInformationActivityClosure7 parent;
    final Object image;

    DraraTixRequiredInformationActivityClosure7x1(DraraTixRequiredInformationActivityClosure7 owner, Object result) {
        parent = owner;
        image = result;
    }

    @Override
    public final void run() {

        // The result is passed in as Object and cast here, so the fetch callback must deliver an
        // Image.
        final Image submitButtonImage = (Image)image;

        // Creating Drawable
        Drawable drawable =
                DraraTixViewUtilities.createColorOverlayStatelistDrawableForSize(submitButtonImage);

        parent.activity.submitButton.setBackground(drawable);

        final LinearLayout.LayoutParams fillLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Replaces the margins from addRequirementViews; the image button fills the width with no
        // side margins.
        parent.activity.submitButton.setLayoutParams(fillLayoutParams);

        // Padding - setting Button Padding for images
        parent.activity.submitButton.setPadding(
                (int)(10*parent.activity.density + 0.5f),
                (int)(10*parent.activity.density + 0.5f),
                (int)(10*parent.activity.density + 0.5f),
                (int)(10*parent.activity.density + 0.5f)
        );

        parent.activity.onImageLoaded();
    }
}
