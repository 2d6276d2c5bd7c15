/*
 * Builds the close icon: an ImageView tagged "closeButton" that shows the close_button drawable,
 * shrunk to fit inside 8 dp of padding on each side. The two-argument constructor can add a dark
 * gray oval backdrop behind the icon; the one-argument form always leaves it off.
 */
package com.draratix.android.sdk.graphics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.draratix.android.R;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;

public class DraraTixCloseButton extends ImageView {
    public DraraTixCloseButton(Context context){
        this(context, false);
    }

    public DraraTixCloseButton(Context context, boolean isFullscreenBackgroundEnabled) {
        super(context);

        setTag("closeButton");
        setPadding(DraraTixViewUtilities.convertDpToPixel(8, context),
                DraraTixViewUtilities.convertDpToPixel(8, context),
                DraraTixViewUtilities.convertDpToPixel(8, context),
                DraraTixViewUtilities.convertDpToPixel(8, context));

        setScaleType(ScaleType.CENTER_INSIDE);

        setAdjustViewBounds(true);
        setImageResource(R.drawable.close_button);

        if (isFullscreenBackgroundEnabled) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(Color.DKGRAY);
            // Alpha 180 of 255 makes the oval about 70% opaque, so content behind it still shows
            // through.
            gradientDrawable.setAlpha(180);
            setBackground(gradientDrawable);
        }
    }
}
