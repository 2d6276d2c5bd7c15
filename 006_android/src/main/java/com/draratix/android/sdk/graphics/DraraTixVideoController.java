/*
 * Builds a rounded, translucent black bar for video playback that holds a close button, a logo
 * chosen by screen density and an mm:ss position label, arranged in left, centre and right slots.
 * Whether the close button or the logo takes the left slot is set at construction. showCloseButton
 * can change that later by giving the children fresh layout params. The player feeds positions in
 * milliseconds to updateDurationWidget. The static getVideoControllerLayout gives the params that
 * place the bar at the bottom of an activity's layout.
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

public class DraraTixVideoController extends RelativeLayout  {
    private final DraraTixCloseButton closeButton;
    private final ImageView logoView;
    private final TextView durationView;
    private final Context context;

    /**
     * The formatter treats a position in ms as a time since the epoch. Pinning it to GMT in the
     * constructor keeps the device's time-zone offset from shifting the minutes.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.US);

    public DraraTixVideoController(Context context, boolean showCloseButton) {
        super(context);

        Utils.assertRunningOnMainThread();

        this.context = context;
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        setId(650);
        setTag(this.getClass().getSimpleName());
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        final GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(12);
        shape.setColor(Color.BLACK);
        shape.setAlpha(180);
        setBackground(shape);

        closeButton = new DraraTixCloseButton(context);
        closeButton.setId(651);

        logoView = new ImageView
                (context);
        final float density = getResources().getDisplayMetrics().density;
        final Bitmap bitmap;

        // Density buckets: 0.75, and 1 up to but not including 1.5, use the MDPI logo; 1.5 up to 2
        // uses the HDPI one; anything else falls to the last branch, so a density of 2.625 gets
        // XXHDPI.
        if (density == 0.75f) {
            bitmap = BitmapDrawables.LOGO_MDPI.getBitmap();
        } else if (density >= 1 && density < 1.5f) {
            bitmap = BitmapDrawables.LOGO_MDPI.getBitmap();
        } else if (density == 1.5f) {
            bitmap = BitmapDrawables.LOGO_HDPI.getBitmap();
        } else if (density > 1.5f && density <= 2) {
            bitmap = BitmapDrawables.LOGO_HDPI.getBitmap();
        } else { // > 2, xxhdpi
            bitmap = BitmapDrawables.LOGO_XXHDPI.getBitmap();
        }

        logoView.setImageBitmap(bitmap);
        logoView.setId(652);
        logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logoView.setAdjustViewBounds(true);

        durationView = new TextView(context);
        durationView.setId(653);
        durationView.setText("00:00");
        durationView.setSingleLine();
        durationView.setTextColor(Color.WHITE);
        durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DraraTixViewUtilities.convertDpToPixel(15, context));

        // With the close button shown, it takes the left slot and the logo the centre. Otherwise
        // the logo moves left and the close button sits invisible in the centre, still keeping its
        // place in the layout.
        if(showCloseButton) {
            addView(closeButton, createLeftLayoutParams());
            addView(logoView, createCenterLayoutParams());
            addView(durationView, createRightLayoutParams());
        } else {
            addView(logoView, createLeftLayoutParams());
            addView(closeButton, createCenterLayoutParams());
            addView(durationView, createRightLayoutParams());
            closeButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * create layout params for the left-aligned view
     *
     * @return layout params
     */
    private ViewGroup.LayoutParams createLeftLayoutParams() {
        Utils.assertRunningOnMainThread();

        // Each helper returns a new params object, so no two children share one, and a later
        // setLayoutParams on one view cannot move another.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins(DraraTixViewUtilities.convertDpToPixel(12, context), DraraTixViewUtilities.convertDpToPixel(8, context), 0, DraraTixViewUtilities
                .convertDpToPixel(8, context));

        return layoutParams;
    }

    /**
     * create layout params for the centered view
     *
     * @return layout params
     */
    private ViewGroup.LayoutParams createCenterLayoutParams() {
        Utils.assertRunningOnMainThread();

        final LayoutParams layoutParams = new LayoutParams
                (LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, DraraTixViewUtilities.convertDpToPixel(8, context), 0,
                DraraTixViewUtilities
                        .convertDpToPixel(8, context));

        return layoutParams;
    }

    /**
     * create layout params for the duration text
     *
     * @return layout params
     */
    private LayoutParams createRightLayoutParams() {
        Utils.assertRunningOnMainThread();

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, DraraTixViewUtilities.convertDpToPixel(8, context), DraraTixViewUtilities.convertDpToPixel(12, context), DraraTixViewUtilities
                .convertDpToPixel(8, context));

        return layoutParams;
    }

    /**
     * set the listener on the view for when the close button is clicked
     *
     * @param onClickListener listener
     */
    public void setCloseButtonOnClickListener(View.OnClickListener onClickListener) {
        Utils.assertRunningOnMainThread();

        // Click handling goes to the close button alone, so taps on the logo or the duration label
        // do not reach this listener.
        closeButton.setOnClickListener(onClickListener);
    }

    /**
     * Negative positions are ignored and the last text stays. For 75000 ms the GMT mm:ss format
     * gives 01:15. Hours are not shown, so 3661000 ms gives 01:01.
     */
    public void updateDurationWidget(int position) {
        Utils.assertRunningOnMainThread();

        if (position >= 0) {
            String displayTime = timeFormat.format(position);
            durationView.setText(displayTime);
        }
    }

    /**
     * Shows/hides the close button
     *
     * @param makeVisible Set to true to show the close button and false to hide
     */
    public void showCloseButton(boolean makeVisible) {
        // Only the makeVisible branch puts the close button back on the left. The hide branch
        // leaves the close button's params untouched and only moves the logo into the left slot.
        if(makeVisible) {
            closeButton.setVisibility(VISIBLE);
            closeButton.setLayoutParams(createLeftLayoutParams());

            logoView.setLayoutParams(createCenterLayoutParams());
            durationView.setLayoutParams(createRightLayoutParams());
        } else {
            closeButton.setVisibility(INVISIBLE);

            logoView.setLayoutParams(createLeftLayoutParams());
            durationView.setLayoutParams(createRightLayoutParams());
        }
    }

    /**
     * Get the proper size and layout for the video controller
     *
     * @param activity activity whose display size is used
     * @return layout params for the video controller
     */
    public static LayoutParams getVideoControllerLayout(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.WRAP_CONTENT;
        int leftMargin = DraraTixViewUtilities.convertDpToPixel(34, activity);
        int rightMargin = DraraTixViewUtilities.convertDpToPixel(34, activity);
        int bottomMargin = DraraTixViewUtilities.convertDpToPixel(34, activity);
        int requiredWidth = 270;

        // When the screen is wider than the two 34dp margins plus 270, the bar gets a fixed width
        // of 270dp, no side margins and a 35dp bottom margin. Otherwise it spans the parent inside
        // 34dp side and bottom margins.
        if (displayMetrics.widthPixels > (leftMargin + requiredWidth + rightMargin)) {
            leftMargin = 0;
            rightMargin = 0;
            bottomMargin = DraraTixViewUtilities.convertDpToPixel(35, activity);
            width = DraraTixViewUtilities.convertDpToPixel(270, activity);
        }

        // The bar is centred horizontally and pinned to the parent's bottom, so these params only
        // take effect inside a RelativeLayout parent.
        LayoutParams videoControllerLayout = new LayoutParams(width, height);
        videoControllerLayout.addRule(CENTER_HORIZONTAL);
        videoControllerLayout.addRule(ALIGN_PARENT_BOTTOM);
        videoControllerLayout.setMargins(leftMargin, 0, rightMargin, bottomMargin);

        return videoControllerLayout;
    }
}
