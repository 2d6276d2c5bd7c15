/*
 * Shows a "Skip in NN" or "Skip Ad" badge over an ad and decides when that badge can be tapped and
 * when it appears. The host calls updateDurationWidget with elapsed and remaining milliseconds on
 * each tick. That call stores both times, rewrites the label, enables clicks once the skip offset
 * has passed, notifies the Listener once, and shows or hides the badge. The overridden
 * setVisibility reads the same stored times, so it can override outside visibility requests while
 * the offset window is open; forceVisibility skips that check. All calls must run on the main
 * thread.
 */
package com.draratix.android.sdk.graphics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The Skip Controller to skip the current ad controller
 */
@SuppressLint("ViewConstructor")
public class DraraTixSkipController extends RelativeLayout {
    /**
     * Fixed id on the label, so other code can find the text view by id.
     */
    public static final int SKIP_CONTROLLER_TEXTVIEW_ID = 550;
    private TextView skipTextView;

    private int skipOffset = 0;
    private int elapsedTime = 0;
    private int remainingTime = 0;

    private Listener skipListener;

    /**
     * Set after the automatic hide at the end of the window, so that hide happens at most once.
     */
    boolean hideRequested = false;
    boolean skipOffsetReached = false;
    /**
     * Latched when the badge is already visible at the moment the offset is reached; it then
     * blocks the automatic hide.
     */
    boolean keepVisible = false;

    /**
     * The format has no time zone set, so it is only used for sub-minute values, where the "ss"
     * field is the seconds count.
     */
    private SimpleDateFormat secondsFormat = new SimpleDateFormat("ss", Locale.US);

    public DraraTixSkipController(Context context, int skipOffset) {
        super(context);

        Utils.assertRunningOnMainThread();
        setId(Utils.generateViewIdCompat());
        setTag(this.getClass().getSimpleName());

        this.skipOffset = skipOffset;
        // Both times are still 0 here, so the remainingTime check in setVisibility fails and
        // INVISIBLE is applied as requested.
        setVisibility(View.INVISIBLE);
        // The badge stays unclickable until updateDurationWidget reaches the skip offset.
        setClickable(false);

        skipTextView = createSkipTextView();
        addView(skipTextView);
    }

    @Override
    public void setVisibility(int visibility) {
        // Forces VISIBLE from just under 1 s before the offset to just under 3 s after it, while
        // at least 1 s of the ad remains. For example, with offset 5000, elapsed 4500 is forced
        // visible, but elapsed 8200 uses the caller's value.
        if (elapsedTime - skipOffset > -1000 && elapsedTime - skipOffset < 3000 && remainingTime >= 1000) {
            super.setVisibility(View.VISIBLE);
        } else {
            super.setVisibility(visibility);
        }
    }

    public void forceVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void updateDurationWidget(int duration, int remainingTime) {
        Utils.assertRunningOnMainThread();

        this.elapsedTime = duration;
        this.remainingTime = remainingTime;

        if (skipOffset - duration > 0) {
            // Rounds the time left up to whole seconds. For example, offset 5000 and duration 3200
            // give (1800 + 999) / 1000 = 2, so 2000 ms is formatted as "02".
            String skipInText = secondsFormat.format(((skipOffset - duration + 999) / 1000) * 1000);
            skipTextView.setText("Skip in " + skipInText);
        } else {
            skipTextView.setText("Skip Ad");
            setClickable(true);
            if (!skipOffsetReached) {
                skipOffsetReached = true;

                // An offset of 0 means the ad can be skipped from the start. In that case the
                // label and clickability still change, but the listener is not called.
                if (skipOffset != 0) {
                    if (skipListener != null) {
                        skipListener.onSkipOffsetReached();
                    }
                }

                if (getVisibility() == VISIBLE) {
                    keepVisible = true;
                }
            }
        }

        // Shows the badge during the first 3 s after the offset.
        if (duration - skipOffset >= 0 && duration - skipOffset < 3000) {
            setVisibility(View.VISIBLE);
        }

        // Hides the badge once it is more than 3 s past the offset or under 1 s remains. The
        // override in setVisibility lets GONE through in both cases.
        if ((duration - skipOffset > 3000 || remainingTime < 1000) && !hideRequested && !keepVisible) {
            setVisibility(View.GONE);
            hideRequested = true;
        }
    }

    private TextView createSkipTextView() {
        Utils.assertRunningOnMainThread();
        TextView skipText = new TextView(getContext());
        skipText.setId(SKIP_CONTROLLER_TEXTVIEW_ID);
        skipText.setText(String.format(Locale.US, "Skip in %d", 30));
        skipText.setSingleLine();

        skipText.setTextColor(Color.WHITE);
        skipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DraraTixViewUtilities.convertDpToPixel(15, getContext()));
        skipText.setWidth(DraraTixViewUtilities.convertDpToPixel(80, getContext()));
        skipText.setGravity(Gravity.CENTER);

        skipText.setPadding(0, DraraTixViewUtilities.convertDpToPixel(8, getContext()),
                0, DraraTixViewUtilities.convertDpToPixel(8, getContext()));

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(12);
        gradientDrawable.setColor(Color.BLACK);
        gradientDrawable.setAlpha(180);
        skipText.setBackground(gradientDrawable);

        return skipText;
    }


    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        // View.setOnClickListener turns clickable on. Setting it back to false means taps only
        // work after updateDurationWidget enables them at the offset.
        setClickable(false);
    }

    public void setOnSkipOffsetReachedListener(Listener listener) {
        skipListener = listener;
    }

    @Override
    public boolean performClick() {
        // A remainingTime of 0 stops setVisibility from forcing VISIBLE until the next
        // updateDurationWidget call stores fresh times.
        remainingTime = 0;
        return super.performClick();
    }

    public interface Listener {
        void onSkipOffsetReached();
    }
}
