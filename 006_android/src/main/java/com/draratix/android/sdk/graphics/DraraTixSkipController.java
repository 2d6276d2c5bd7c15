package com.draratix.android.sdk.graphics;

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
 * Custom Dialog which manages the timer UI for the skip button for vast ads
 */
public class DraraTixSkipController extends RelativeLayout {

    /**
     * Fired at most once per controller, the first time playback reaches the skip offset.
     */
    public interface Listener {
        void onSkipOffsetReached();
    }

    public static final int SKIP_CONTROLLER_TEXTVIEW_ID = 550;

    /**
     * All three times are in milliseconds; skipOffsetMs is set once in the constructor.
     */
    private int skipOffsetMs = 0;
    private int positionMs = 0;
    private int durationMs = 0;
    private TextView skipTextView;
    private Listener skipListener;

    boolean hiddenAfterSkipFailed = false;
    boolean skipOffsetReached = false;
    boolean keepVisible = false;

    /**
     * Formats only the seconds field of a millisecond value, so countdowns of 60 s or more wrap;
     * 61000 ms shows "01".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("ss", Locale.US);

    public DraraTixSkipController(Context context, int skipOffset) {
        super(context);

        Utils.assertRunningOnMainThread();

        setId(Utils.generateViewIdCompat());
        setTag(this.getClass().getSimpleName());

        skipOffsetMs = skipOffset;
        // Goes through the overridden setVisibility, whose rule can still force VISIBLE.
        setVisibility(View.INVISIBLE);
        setClickable(false);

        createChildViews();
    }

    /**
     * Create the children views of this view.
     */
    private void createChildViews() {
        Utils.assertRunningOnMainThread();

        skipTextView = new TextView(getContext());
        skipTextView.setId(SKIP_CONTROLLER_TEXTVIEW_ID);
        // Placeholder text only; the first updateDurationWidget call replaces it.
        skipTextView.setText(String.format(Locale.US, "Skip in %d", 30));
        skipTextView.setSingleLine();
        skipTextView.setTextColor(Color.WHITE);
        skipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DraraTixViewUtilities.convertDpToPixel(15, getContext()));
        skipTextView.setWidth(DraraTixViewUtilities.convertDpToPixel(80, getContext()));
        skipTextView.setGravity(Gravity.CENTER);
        skipTextView.setPadding(0, DraraTixViewUtilities.convertDpToPixel(8, getContext()), 0, DraraTixViewUtilities.convertDpToPixel(8, getContext()));
        final GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(12);
        shape.setColor(Color.BLACK);
        shape.setAlpha(180);
        skipTextView.setBackground(shape);

        addView(skipTextView);
    }

    /**
     * We override visibility to make sure the skipcontroller is not shown until an appropriate time
     * - after the skipOffset has been reached and before the skipOffset + 3 seconds has been
     * reached
     * @param visibility view visibility
     */
    @Override
    public void setVisibility(int visibility) {
        // Forces VISIBLE from one second before the offset until three seconds after it, whatever
        // value the caller passes, as long as the duration is at least one second.
        if (positionMs - skipOffsetMs > -1000 && positionMs - skipOffsetMs < 3000 && durationMs >= 1000) {
            super.setVisibility(VISIBLE);
        } else {
            super.setVisibility(visibility);
        }
    }

    /**
     * This method forcably set the visibility, this is used so we can intercept the setVisibility()
     *  @param visibility view visibility
     */
    public void forceVisibility(int visibility) {
        // Skips the window rule in setVisibility.
        super.setVisibility(visibility);
    }

    /**
     * Update the duration widget text.
     *
     * @param position    player position in ms
     * @param newDuration player duration in ms
     */
    public void updateDurationWidget(int position, int newDuration) {
        Utils.assertRunningOnMainThread();

        positionMs = position;
        durationMs = newDuration;

        if (skipOffsetMs - positionMs > 0) {
            int skipInTimeMs = skipOffsetMs - positionMs;
            int oneSecond = 1000;
            // Rounds the remaining time up to a whole second: 1200 ms left becomes 2200, then
            // 2000, shown as "02".
            skipInTimeMs += oneSecond - 1;
            skipInTimeMs = (skipInTimeMs / oneSecond) * oneSecond;
            final String displayTime = timeFormat.format(skipInTimeMs);
            skipTextView.setText("Skip in " + displayTime);
        } else {
            skipTextView.setText("Skip Ad");
            setClickable(true);

            // if this is the first time the skip offset is reached fire the listener
            if (!skipOffsetReached) {
                skipOffsetReached = true;
                // A zero offset means the ad can be skipped at once, so the listener is never
                // fired in that case.
                if (skipOffsetMs != 0 && skipListener != null) {
                    skipListener.onSkipOffsetReached();
                }
                // if the visibility of the controller is VISIBLE then we need to keep it visible
                if (getVisibility() == VISIBLE) {
                    // If the view was already showing when the offset was reached, keepVisible
                    // stops the later auto-hide.
                    keepVisible = true;
                }
            }
        }
        if (positionMs - skipOffsetMs >= 0 && positionMs - skipOffsetMs < 3000) {
            setVisibility(VISIBLE);
        }

        // NOTE: hide this widget once more than 3 seconds have passed since the skip offset,
        // or when the duration is under one second
        if (((positionMs - skipOffsetMs > 3000) || durationMs < 1000) && !hiddenAfterSkipFailed && !keepVisible) {
            setVisibility(GONE);
            hiddenAfterSkipFailed = true;
        }
    }

    /**
     * We override this method to update the clickable flag
     *
     * @param listener the onclick listener
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        // Clicks stay disabled until updateDurationWidget reaches the skip offset and turns them
        // back on.
        setClickable(false);
    }

    /**
     * We set the listener which we will fire when the skip offset is reached.
     */
    public void setOnSkipOffsetReachedListener(Listener listener) {
        skipListener = listener;
    }

    /**
     * When a click on this widget is registered we have to make sure the logic in updateDurationWidget()
     * will end up classifying this as a skip so we immediately set durationMs to 0 so on the next
     * update of the progress bar the controller's visibility will become gone and the click will
     * regarded as intentional.
     *
     * @return weather this method handled this click
     */
    @Override
    public boolean performClick() {
        // A zero duration makes the next updateDurationWidget hide the view, since the duration is
        // then under one second.
        durationMs = 0;
        return super.performClick();
    }
}
