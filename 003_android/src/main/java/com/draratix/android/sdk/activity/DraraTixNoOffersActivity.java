/*
 * Shows a full-screen no-offers screen: a spinner on black until the optional background image of
 * the current no-offer component has loaded, then its title. onCreate builds the views, and
 * onResume reads the offers from DraraTixOfferHolder once per instance, styles the title and
 * starts the image fetch. Each load result, success or failure, is passed back to the main thread
 * and into onImageLoadFinished, which counts down pendingImages. preloadRequiredImages can be
 * called beforehand to request the same image, and leaving by back or by recreation reports
 * OFFER_CANCELLED.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.NoOffer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixOfferHolder;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;
import com.draratix.android.sdk.utility.SizeConstraint;
import com.draratix.android.sdk.utility.Utils;

/**
 * Activity for showing a no offers view
 */
public class DraraTixNoOffersActivity extends Activity {
    /** The root layout for the activity */
    private RelativeLayout rootLayout;
    /** The title label */
    private TextView titleView;
    /** The loading spinner */
    private ProgressBar progressBar;
    /** The number of images being loaded */
    private int pendingImages;
    /** Whether or not the onResume logic was already handled */
    private boolean loadStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state means the activity is being recreated after it was destroyed, so it ends
        // at once with a cancelled result instead of rebuilding the screen.
        if (savedInstanceState != null) {
            DraraTixLog.d("Cancelling offer because activity was destroyed.");

            setResult(DraraTixHelper.OFFER_CANCELLED);
            finish();
            // Returning here skips the window setup and view building, so the fields stay null for
            // the finishing instance.
            return;
        }

        // The window feature must be requested before setContentView below, or the framework
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Utils.assertRunningOnMainThread();

        // Init Layout
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        this.rootLayout = new RelativeLayout(this);
        this.rootLayout.setBackgroundColor(Color.BLACK);

        // One params object is shared by the title and the spinner, so both sit centred on top of
        // each other and only one is shown at a time.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.titleView = new TextView(this);
        this.titleView.setId(1);
        // The title stays hidden while the spinner shows, and onImageLoadFinished swaps the two.
        this.titleView.setVisibility(View.GONE);
        this.titleView.setLayoutParams(layoutParams);
        this.rootLayout.addView(this.titleView);

        this.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        this.progressBar.setId(2);
        this.progressBar.setIndeterminate(true);
        this.progressBar.setLayoutParams(layoutParams);
        this.rootLayout.addView(this.progressBar);

        this.setContentView(rootLayout, rootParams);

        loadStarted = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs every time the activity returns to the foreground, so this flag limits
        // styling and image loading to the first resume.
        if (loadStarted) {
            // Already handled
            return;
        }
        loadStarted = true;

        OffersAvailableResponse response = DraraTixOfferHolder.getInstance().getCurrentOffers();
        // If any level of the response is missing, the method returns early: the title stays
        // hidden and the spinner keeps showing.
        if (response == null || response.getUiComponents() == null || response.getUiComponents().getNoOffer() == null) {
            return;
        }

        NoOffer noOffer = response.getUiComponents().getNoOffer();

        this.titleView.setText(noOffer.getTitle());
        this.titleView.setTextColor(
                DraraTixViewUtilities.getColor(1.0F, noOffer.getTitleColor())
        );
        this.titleView.setTextSize(noOffer.getTitleSize());

        // One pending load for the background image
        this.pendingImages = 1;

        if (noOffer.getBackgroundImage() != null) {
            DraraTixViewUtilities.fetchAppropriateImageForSize(
                    noOffer.getBackgroundImage(),
                    SizeConstraint.forWidth(this.rootLayout.getWidth()),
                    new ImageCacheManager.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(final String assetLocation, Object extra) {
                            // The listener may be called off the main thread, and
                            // onImageLoadFinished asserts the main thread, so the work is posted
                            // to the UI thread.
                            DraraTixNoOffersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Drawable backgroundDrawable = new BitmapDrawable(
                                            DraraTixNoOffersActivity.this.getResources(),
                                            ImageCacheManager.getInstance().getBitmapFromCache(assetLocation)
                                    );
                                    // The cached bitmap replaces the black background colour set
                                    // in onCreate.
                                    DraraTixNoOffersActivity.this.rootLayout.setBackground(backgroundDrawable);
                                    onImageLoadFinished();
                                }
                            });
                        }

                        @Override
                        public void onLoadFailure(String assetLocation, Object extra) {
                            // A failed load still counts as finished, so the spinner is removed
                            // and the title shown over the black background.
                            DraraTixNoOffersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onImageLoadFinished();
                                }
                            });
                        }
                    }
            );
        } else {
            // Without a background image there is nothing to load, so the pending load finishes
            // at once and the title is shown over the black background.
            onImageLoadFinished();
        }
    }

    /**
     * This method is called after an image finishes loading and it updates the activity UI
     */
    final void onImageLoadFinished() {
        Utils.assertRunningOnMainThread();

        DraraTixLog.v("Image loaded");

        // With one pending load, a single call takes the count from 1 to 0 and shows the title; a
        // count above 1 only logs how many loads remain.
        this.pendingImages--;
        if (this.pendingImages <= 0) {
            titleView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            DraraTixLog.v(" - " + this.pendingImages + " left");
        }
    }

    /**
     * Pre-load the image urls in the offer response
     * @param response the offers response
     */
    public static void preloadRequiredImages(OffersAvailableResponse response) {
        Utils.assertRunningOnMainThread();

        // Both display sides are read so the background can be requested sized for the width and
        // for the height.
        int viewWidth = DraraTixViewUtilities.displayWidth();
        int viewHeight = DraraTixViewUtilities.displayHeight();

        if (    response != null &&
                response.getUiComponents() != null &&
                response.getUiComponents().getNoOffer() != null) {

            NoOffer noOffer = response.getUiComponents().getNoOffer();
            if (noOffer.getBackgroundImage() != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize(
                        noOffer.getBackgroundImage(),
                        SizeConstraint.forWidth(viewWidth),
                        null
                );
                // The second request passes the display height as the width constraint, so a copy
                // also fits the screen when its sides are swapped. Neither request passes a
                // listener, so the results are not used here.
                DraraTixViewUtilities.fetchAppropriateImageForSize(
                        noOffer.getBackgroundImage(),
                        SizeConstraint.forWidth(viewHeight),
                        null
                );
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before the superclass finishes the activity, so the caller receives
        // OFFER_CANCELLED.
        setResult(DraraTixHelper.OFFER_CANCELLED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
