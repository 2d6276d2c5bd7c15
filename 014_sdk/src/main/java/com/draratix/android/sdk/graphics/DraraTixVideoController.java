/*
 * Builds the translucent black bar shown over a video. The bar is one RelativeLayout holding three
 * children: a close button, a logo chosen by screen density, and an mm:ss label for the time left.
 * The constructor decides whether the close button or the logo takes the left slot and which takes
 * the center. showCloseButton later rearranges them by giving each view new params from the
 * create*LayoutParams helpers, while the duration label always stays on the right. The host passes
 * remaining milliseconds to updateDurationWidget. getVideoControllerLayout returns the params for
 * placing the bar itself at the bottom of an activity. All methods except getVideoControllerLayout
 * are meant for the main thread.
 */
package com.draratix.android.sdk.graphics;

import android.annotation.SuppressLint;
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

/**
 * DraraTixVideoController displays the close button when applicable along with the bitmap logo. In
 * addition, it can display the downward counter for the video.
 *
 * This class should only be run on the UI Thread
 */
@SuppressLint("ViewConstructor")
public class DraraTixVideoController extends RelativeLayout {

    private final Context context;
    private final DraraTixCloseButton closeButton;
    private final ImageView logoView;
    private final TextView durationView;
    /**
     * The format is used on a millisecond count rather than a real date, so the constructor pins
     * it to GMT to keep the local time zone offset out of the result.
     */
    private SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss", Locale.US);

    public DraraTixVideoController(Context context, boolean showCloseButton) {
        super(context);
        Utils.assertRunningOnMainThread();
        
        this.context = context;

        // With GMT set, 75000 ms formats as "01:15". With a local offset applied, the minutes
        // could shift.
        durationFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // The fixed ids 650 to 653 identify the bar and its three children.
        setId(650);
        setTag(this.getClass().getSimpleName());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(12);
        gradientDrawable.setColor(Color.BLACK);
        gradientDrawable.setAlpha(180);
        setBackground(gradientDrawable);

        // A single close button exists for the bar's whole lifetime; showCloseButton only moves it
        // and changes its visibility.
        closeButton = new DraraTixCloseButton(this.context);
        closeButton.setId(651);

        logoView = createLogoImageView();
        durationView = createDurationTextView();

        // Without a close button, the logo takes the left slot. The invisible close button still
        // sits in the center, so it holds its place until shown.
        if (!showCloseButton) {
            addView(logoView, createLeftLayoutParams());
            addView(closeButton, createCenterLayoutParams());
            addView(durationView, createRightLayoutParams());
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            addView(closeButton, createLeftLayoutParams());
            addView(logoView, createCenterLayoutParams());
            addView(durationView, createRightLayoutParams());
        }
    }

    /**
     * Layout rules that place a view on the left, vertically centered.
     *
     * @return layout rules for the view when centered
     */
    private ViewGroup.LayoutParams createLeftLayoutParams() {
        Utils.assertRunningOnMainThread();
        // Each call returns a new params object because one LayoutParams instance cannot be shared
        // between views. The variable name aside, any child can use it for the left slot.
        RelativeLayout.LayoutParams closeButtonLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        closeButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // The 12 dp left margin keeps the view off the bar's rounded edge; the 8 dp top and bottom
        // margins set the bar's height around it.
        closeButtonLayoutParams.setMargins(DraraTixViewUtilities.convertDpToPixel(12, context),
                DraraTixViewUtilities.convertDpToPixel(8, context),
                0,
                DraraTixViewUtilities.convertDpToPixel(8, context));

        return closeButtonLayoutParams;
    }

    /**
     * Layout rules that place a view in the center, vertically centered.
     *
     * @return layout rules for the view when centered
     */
    private ViewGroup.LayoutParams createCenterLayoutParams() {
        Utils.assertRunningOnMainThread();
        RelativeLayout.LayoutParams closeButtonLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        closeButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        closeButtonLayoutParams.setMargins(0, DraraTixViewUtilities.convertDpToPixel(8, context),
                0, DraraTixViewUtilities.convertDpToPixel(8, context));
        return closeButtonLayoutParams;
    }

    /**
     * Layout rules to ensure the duration view is always on the right when centered.
     *
     * @return layout rules for the view when centered
     */
    private RelativeLayout.LayoutParams createRightLayoutParams() {
        Utils.assertRunningOnMainThread();
        RelativeLayout.LayoutParams durationLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        durationLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        durationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Mirrors the left slot, with the 12 dp margin on the right side.
        durationLayoutParams.setMargins(0, DraraTixViewUtilities.convertDpToPixel(8, context),
                DraraTixViewUtilities.convertDpToPixel(12, context), DraraTixViewUtilities.convertDpToPixel(8, context));

        return durationLayoutParams;
    }

    /**
     * Sets the click listener for the close button
     */
    public void setCloseButtonOnClickListener(OnClickListener onClickListener) {
        Utils.assertRunningOnMainThread();
        closeButton.setOnClickListener(onClickListener);
    }

    /**
     * Sets the remaining time (in milliseconds) on the timer view
     */
    public void updateDurationWidget(int differenceMilliseconds) {
        Utils.assertRunningOnMainThread();
        // Negative values are ignored, so the label keeps the last time it showed.
        if (differenceMilliseconds >= 0) {
            String formattedTime = durationFormat.format(differenceMilliseconds);
            durationView.setText(formattedTime);
        }
    }

    /**
     * Sets the visibility and position of the close button
     */
    public void showCloseButton(boolean show) {
        if (show) {
            // Showing the close button moves the logo to the center and the button to the left.
            // Setting each view's params triggers a new layout pass.
            logoView.setLayoutParams(createCenterLayoutParams());
            durationView.setLayoutParams(createRightLayoutParams());
            closeButton.setVisibility(VISIBLE);
            closeButton.setLayoutParams(createLeftLayoutParams());
        } else {
            // Hiding the button moves the logo to the left but leaves the invisible button's
            // params as they were.
            closeButton.setVisibility(View.INVISIBLE);
            logoView.setLayoutParams(createLeftLayoutParams());
            durationView.setLayoutParams(createRightLayoutParams());
        }
    }

    /**
     * Creates and returns the bitmap to display in the video controller
     */
    private ImageView createLogoImageView() {
        Utils.assertRunningOnMainThread();
        Bitmap logoBitmap;
        float density = getResources().getDisplayMetrics().density;

        // Picks a logo bitmap by density bucket. A density of 2.0 gets the HDPI bitmap, while 3.0,
        // or any other value not matched by the earlier branches, gets the XXHDPI one.
        if (density == 0.75f) {
            logoBitmap = BitmapDrawables.LOGO_MDPI.getBitmap();
        } else if (density >= 1.0f && density < 1.5f) {
            logoBitmap = BitmapDrawables.LOGO_MDPI.getBitmap();
        } else if (density == 1.5f) {
            logoBitmap = BitmapDrawables.LOGO_HDPI.getBitmap();
        } else if (density > 1.5f && density <= 2.0f) {
            logoBitmap = BitmapDrawables.LOGO_HDPI.getBitmap();
        } else {
            logoBitmap = BitmapDrawables.LOGO_XXHDPI.getBitmap();
        }

        ImageView logoImageView = new ImageView(context);
        logoImageView.setImageBitmap(logoBitmap);
        logoImageView.setId(652);
        // CENTER_INSIDE together with adjustViewBounds lets the view size itself to the bitmap's
        // aspect ratio without upscaling.
        logoImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logoImageView.setAdjustViewBounds(true);

        return logoImageView;
    }

    /**
     * Creates and returns the TextView that displays the remaining time of the video
     */
    private TextView createDurationTextView() {
        Utils.assertRunningOnMainThread();
        TextView durationWidget = new TextView(context);
        durationWidget.setId(653);
        // Placeholder text until the first updateDurationWidget call.
        durationWidget.setText("00:00");
        durationWidget.setSingleLine();

        durationWidget.setTextColor(Color.WHITE);
        durationWidget.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DraraTixViewUtilities.convertDpToPixel(15, context));

        return durationWidget;
    }

    /**
     *
     * @param activity - The activity for which we will obtain the screen dimensions to base our calculation
     * @return The layout parameters that should be assigned to the Video Controller
     */
    public static RelativeLayout.LayoutParams getVideoControllerLayout(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the pixel size of the activity's default display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int videoControllerMargin = DraraTixViewUtilities.convertDpToPixel(34, activity);
        int videoControllerMarginBottom = DraraTixViewUtilities.convertDpToPixel(34, activity);
        int videoControllerLayoutWidth = RelativeLayout.LayoutParams.MATCH_PARENT;

        // On wide screens the bar gets a fixed 270 dp width, is centered, and sits 35 dp above the
        // bottom. For example, where 34 dp is 68 px, the threshold is 270 + 136 = 406 px, so a
        // 1080 px wide screen gets the fixed width. Narrower screens get a full-width bar with 34
        // dp margins on the sides and bottom.
        if (metrics.widthPixels > 270 + (2 * videoControllerMargin)) {
            videoControllerMargin = 0;
            videoControllerMarginBottom = DraraTixViewUtilities.convertDpToPixel(35, activity);
            videoControllerLayoutWidth = DraraTixViewUtilities.convertDpToPixel(270, activity);
        }

        RelativeLayout.LayoutParams videoControllerLayoutParams =
                new RelativeLayout.LayoutParams(videoControllerLayoutWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // CENTER_HORIZONTAL only matters for the fixed-width case, since a MATCH_PARENT bar
        // already spans the parent.
        videoControllerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoControllerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoControllerLayoutParams.setMargins(videoControllerMargin, 0, videoControllerMargin, videoControllerMarginBottom);

        return videoControllerLayoutParams;
    }
}
