package com.draratix.android.sdk.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.draratix.android.sdk.utility.DraraTixViewUtilities;

/**
 * Custom 'Close' button that looks like 'x' instead of the white text 'close' button
 */
public class DraraTixCloseButton extends ImageView {

    public DraraTixCloseButton(Context context) {
        this(context, false);
    }

    /**
     * Constructor for the close button
     *
     * @param context                Context to be used
     * @param addBackgroundDrawable  if true a background drawable will be added to the close button
     */
    public DraraTixCloseButton(Context context, boolean addBackgroundDrawable) {
        super(context);

        // Other code can find this view by this tag, so keep the tag as it is if lookups depend on
        // it.
        setTag("closeButton");
        setPadding(DraraTixViewUtilities.convertDpToPixel(8, context), DraraTixViewUtilities.convertDpToPixel(8, context), DraraTixViewUtilities.convertDpToPixel(8, context), DraraTixViewUtilities.convertDpToPixel(8, context));
        setScaleType(ScaleType.CENTER_INSIDE);
        setAdjustViewBounds(true);

        final float density = context.getResources().getDisplayMetrics().density;
        final Bitmap bitmap;

        // Densities from 1.0 up to below 1.5 use the mdpi bitmap; the exact 0.75 value also uses
        // mdpi.
        if (density == 0.75f) {
            bitmap = BitmapDrawables.X_CLOSE_MDPI.getBitmap();
        } else if (density >= 1 && density < 1.5f) {
            bitmap = BitmapDrawables.X_CLOSE_MDPI.getBitmap();
        } else if (density == 1.5f) {
            bitmap = BitmapDrawables.X_CLOSE_HDPI.getBitmap();
        } else if (density > 1.5f && density <= 2) {
            bitmap = BitmapDrawables.X_CLOSE_XHDPI.getBitmap();
        } else if (density > 2f && density <= 3) {
            // Both bounds are inclusive at the top, so a density of exactly 2.0 gets xhdpi and
            // exactly 3.0 gets xxhdpi.
            bitmap = BitmapDrawables.X_CLOSE_XXHDPI.getBitmap();
        } else { // > 3, should be xxxhdpi
            // This also catches any density not matched above, such as values between 0.75 and 1,
            // or below 0.75.
            bitmap = BitmapDrawables.X_CLOSE_XXXHDPI.getBitmap();
        }

        setImageBitmap(bitmap);

        if (addBackgroundDrawable) {
            final GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.DKGRAY);
            // Alpha 180 of 255 leaves the dark grey oval partly see-through behind the x.
            shape.setAlpha(180);
            setBackground(shape);
        }
    }

}
