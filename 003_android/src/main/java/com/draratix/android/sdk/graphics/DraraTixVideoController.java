/*
 * Builds a video control bar: a rounded, translucent black RelativeLayout with a close button on
 * the left, a logo in the center and an mm:ss time readout on the right. When skipping is not
 * allowed, the logo takes the left slot and the close button sits hidden in the center. Callers
 * attach the close action through setCloseButtonOnClickListener and push times through
 * updateDurationWidget. Every method asserts that it runs on the main thread, and the constructor
 * needs an Activity as its context.
 */
package com.draratix.android.sdk.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DraraTixVideoController extends RelativeLayout {

    private final Context context;
    private final ImageView closeButton;
    private final ImageView logoView;
    private final TextView durationText;
    private DisplayMetrics displayMetrics;

    private final int containerId = 1;
    private final int closeButtonId = 2;
    private final int logoId = 3;
    private final int durationId = 4;
    /**
     * Formats a millisecond count as minutes and seconds since the epoch; hours are not in the
     * pattern, so 75,000 ms shows 01:15 and 3,661,000 ms shows 01:01.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.US);

    public DraraTixVideoController(Context context, boolean allowSkip) {
        super(context);

        Utils.assertRunningOnMainThread();

        this.context = context;
        // GMT keeps the device's time-zone offset out of the result; a zone with a half-hour
        // offset would otherwise add 30 to the minutes shown.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // The context must be an Activity, because it is cast to one to reach the window manager;
        // any other context throws ClassCastException.
        displayMetrics = new DisplayMetrics();
        ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        setId(containerId);
        setTag(this.getClass().getSimpleName());

        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Rounded black background at alpha 180 out of 255; the corner radius of 12 is in pixels,
        // not dp.
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setCornerRadius(12);
        shapeDrawable.setColor(Color.BLACK);
        shapeDrawable.setAlpha(180);

        setBackground(shapeDrawable);

        closeButton = createCloseButton();
        logoView = createLogoView();
        durationText = createDurationText();

        if (!allowSkip) {
            // The logo takes the close button's place; the hidden close button sits in the center.
            addView(logoView, createCloseButtonParams());
            addView(closeButton, createLogoParams());
            addView(durationText, createDurationParams());
            closeButton.setVisibility(INVISIBLE);
        } else {
            // When skipping is allowed, the close button sits at the left edge and the logo in the
            // center.
            addView(closeButton, createCloseButtonParams());
            addView(logoView, createLogoParams());
            addView(durationText, createDurationParams());
        }
    }

    /**
     * Creates the close button, picking the image that fits the screen density.
     *
     * @return The close button view.
     */
    private ImageView createCloseButton() {
        Utils.assertRunningOnMainThread();

        float density = getResources().getDisplayMetrics().density;
        Bitmap bitmap;
        // Density 0.75 and densities from 1.0 up to 1.5 share the mdpi image; a density that no
        // branch matches, such as 0.8 or 3.5, falls through to the xxxhdpi image.
        if (density == 0.75F) {
            bitmap = BitmapDrawables.X_CLOSE_MDPI.getBitmap();
        } else if (density >= 1.0F && density < 1.5F) {
            bitmap = BitmapDrawables.X_CLOSE_MDPI.getBitmap();
        } else if (density == 1.5F) {
            bitmap = BitmapDrawables.X_CLOSE_HDPI.getBitmap();
        } else if (density > 1.5F && density <= 2.0F) {
            bitmap = BitmapDrawables.X_CLOSE_XHDPI.getBitmap();
        } else if (density > 2.0F && density <= 3.0F) {
            bitmap = BitmapDrawables.X_CLOSE_XXHDPI.getBitmap();
        } else {
            bitmap = BitmapDrawables.X_CLOSE_XXXHDPI.getBitmap();
        }

        ImageView view = new ImageView(context);
        view.setId(closeButtonId);
        view.setImageBitmap(bitmap);
        // The 6 dp of padding on every side makes the view, and so its tap area, larger than the
        // close icon itself.
        view.setPadding(DraraTixViewUtilities.convertDpToPixel(6, context), DraraTixViewUtilities.convertDpToPixel(6, context),
                DraraTixViewUtilities.convertDpToPixel(6, context), DraraTixViewUtilities.convertDpToPixel(6, context));
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setAdjustViewBounds(true);
        view.setTag("closeButton");

        return view;
    }

    /**
     * Creates the logo view, picking the image that fits the screen density.
     *
     * @return The logo view.
     */
    private ImageView createLogoView() {
        Utils.assertRunningOnMainThread();

        float density = getResources().getDisplayMetrics().density;
        Bitmap bitmap;
        // Unlike the close button, densities from 1.5 up to 2.0 use the hdpi logo, and everything
        // not matched, including 0.8 and anything above 2.0, uses the xxhdpi logo.
        if (density == 0.75F) {
            bitmap = BitmapDrawables.LOGO_MDPI.getBitmap();
        } else if (density >= 1.0F && density < 1.5F) {
            bitmap = BitmapDrawables.LOGO_MDPI.getBitmap();
        } else if (density == 1.5F) {
            bitmap = BitmapDrawables.LOGO_HDPI.getBitmap();
        } else if (density > 1.5F && density <= 2.0F) {
            bitmap = BitmapDrawables.LOGO_HDPI.getBitmap();
        } else {
            bitmap = BitmapDrawables.LOGO_XXHDPI.getBitmap();
        }

        ImageView view = new ImageView(context);
        view.setImageBitmap(bitmap);
        view.setId(logoId);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setAdjustViewBounds(true);

        return view;
    }

    /**
     * Creates the text view that shows the duration.
     *
     * @return The duration text view.
     */
    private TextView createDurationText() {
        Utils.assertRunningOnMainThread();

        TextView view = new TextView(context);
        view.setId(durationId);
        view.setText("00:00");
        view.setSingleLine();
        view.setTextColor(Color.WHITE);
        // The dp value is converted to pixels first and passed as COMPLEX_UNIT_PX, so the 15 dp
        // size is not scaled a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DraraTixViewUtilities.convertDpToPixel(15, context));

        return view;
    }

    private ViewGroup.LayoutParams createCloseButtonParams() {
        Utils.assertRunningOnMainThread();

        // Uses only rules relative to the parent: left edge, centered vertically, 12 dp from the
        // left and 8 dp above and below.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(DraraTixViewUtilities.convertDpToPixel(12, context), DraraTixViewUtilities.convertDpToPixel(8, context), 0, DraraTixViewUtilities.convertDpToPixel(8, context));

        return params;
    }

    private ViewGroup.LayoutParams createLogoParams() {
        Utils.assertRunningOnMainThread();

        // Centers the view both ways in the bar, with 8 dp above and below and no side margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, DraraTixViewUtilities.convertDpToPixel(8, context), 0, DraraTixViewUtilities.convertDpToPixel(8, context));

        return params;
    }

    /**
     * Gets the layout params for the duration widget.
     *
     * @return The layout params for the duration widget.
     */
    private RelativeLayout.LayoutParams createDurationParams() {
        Utils.assertRunningOnMainThread();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Mirrors the close button's placement on the right edge, 12 dp in from it.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, DraraTixViewUtilities.convertDpToPixel(8, context), DraraTixViewUtilities.convertDpToPixel(12, context), DraraTixViewUtilities.convertDpToPixel(8, context));

        return params;
    }

    /**
     * Sets the on-click listener for the close button.
     *
     * @param listener The on-click listener to be assigned to the close button.
     */
    public void setCloseButtonOnClickListener(View.OnClickListener listener) {
        Utils.assertRunningOnMainThread();

        // The listener is set even in the no-skip layout; while the button is INVISIBLE it
        // receives no taps.
        closeButton.setOnClickListener(listener);
    }

    /**
     * Updates the duration widget with the given time, formatted as milliseconds.
     *
     * @param newTimeInMillis The new time for the widget to display.
     */
    public void updateDurationWidget(int newTimeInMillis) {
        // update widgets contents
        Utils.assertRunningOnMainThread();

        // Negative values are ignored and leave the previous text in place; the int is boxed and
        // formatted as a Number, which DateFormat treats as milliseconds since the epoch.
        if (newTimeInMillis >= 0) {
            String timeString = dateFormat.format(newTimeInMillis);
            durationText.setText(timeString);
        }
    }
}
