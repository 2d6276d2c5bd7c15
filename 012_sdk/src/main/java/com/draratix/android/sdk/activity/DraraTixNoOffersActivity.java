/*
 * Shows the screen used when no offers are available, configured from the response held by
 * OfferHolder. onCreate inflates the layout and finds the title and progress views by looking up
 * resource ids through reflection. onResume fills the title and requests the background image once
 * per activity instance. A latch counts outstanding image callbacks, and _imageLoaded swaps the
 * progress bar for the title when it reaches zero. The static preload method warms the image cache
 * before this screen opens.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratix.android.sdk.api.data.NoOffer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;
import com.draratix.android.sdk.utility.OfferHolder;
import com.draratix.android.sdk.utility.SizeConstraint;

import java.util.concurrent.CountDownLatch;

public class DraraTixNoOffersActivity extends Activity {
  private static final String TAG = DraraTixNoOffersActivity.class.getSimpleName();
  /**
   * Created with the activity, so posted runnables run on the thread that built it, where the
   * views may be changed.
   */
  private Handler _handler = new Handler();
  private View _rootView;
  private TextView _titleView;
  private ProgressBar _progressView;
  /**
   * Reset in onCreate, so each new activity instance populates its views once.
   */
  private boolean _populated;
  /**
   * Used only as a counter of images still expected, never awaited; one image is requested, so it
   * starts at 1.
   */
  private CountDownLatch _imageLatch;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Resource ids are looked up by reflection, since the SDK's R class only exists in the host project
    try {
      Class<?>[] declaredClasses = Class.forName("com.draratix.android.sdk.R").getDeclaredClasses();
      int layoutId = -1;
      int titleId = -1;
      int progressId = -1;
      for(Class<?> resourceClass : declaredClasses) {
        // Nested R classes are matched by canonical name; a missing field throws
        // NoSuchFieldException and lands in the catch below.
        if(resourceClass.getCanonicalName().equals("com.draratix.android.sdk.R.layout")) {
          layoutId = resourceClass.getDeclaredField("draratix___nooffers").getInt(null);
        } else if(resourceClass.getCanonicalName().equals("com.draratix.android.sdk.R.id")) {
          titleId = resourceClass.getDeclaredField("draratix___title").getInt(null);
          progressId = resourceClass.getDeclaredField("draratix___progress").getInt(null);
        }
      }
      // An id stays -1 only when its nested R class was not found at all.
      if(layoutId == -1 || titleId == -1 || progressId == -1) {
        DraraTixViewUtilities.showProblemToast(this, "Couldn't load ids. Is your project setup correct? The JAR can't be used alone.");
      } else {
        // The root view is kept so the background image can be applied to it later.
        _rootView = LayoutInflater.from(this).inflate(layoutId, null);
        setContentView(_rootView);

        _titleView = (TextView)findViewById(titleId);
        _progressView = (ProgressBar)findViewById(progressId);
      }
    } catch (Exception e) {
      DraraTixViewUtilities.showProblemToast(this, "Couldn't load layout. Is your project setup correct? The JAR can't be used alone.");
      e.printStackTrace();
    }

    _populated = false;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // onResume runs on every return to the foreground; without this flag the image would be
    // requested and the title reset each time.
    if(_populated) {
      return;
    }
    _populated = true;

    OffersAvailableResponse offersAvailableResponse = OfferHolder.getInstance().getCurrentOffers();
    // With no no-offer configuration the views are left as inflated, and because _populated is
    // already true this is not retried.
    if(offersAvailableResponse == null || offersAvailableResponse.getUiComponents() == null || offersAvailableResponse.getUiComponents().getNoOffer() == null) {
      return;
    }
    NoOffer noOffer = offersAvailableResponse.getUiComponents().getNoOffer();

    _titleView.setText(noOffer.getTitle());
    _titleView.setTextColor(DraraTixViewUtilities.getColor(1.0f, noOffer.getTitle_color()));
    _titleView.setTextSize(noOffer.getTitle_size());

    // need to call imageloaded for each image we will request
    _imageLatch = new CountDownLatch(1);

    if (noOffer.getBackground_image() != null) {
      DraraTixViewUtilities.fetchAppropriateImageForSize(noOffer.getBackground_image(),
          SizeConstraint.forWidth(_rootView.getWidth()), new ImageCacheManager.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(final String imageIdentifier, Object anObject) {
              // The listener's thread is not assumed; posting keeps the background change and
              // latch countdown on the activity's thread.
              _handler.post(new Runnable() {
                @Override
                public void run() {
                  // The bitmap is read back from the cache by its identifier rather than taken
                  // from the callback's object.
                  _rootView.setBackgroundDrawable(new BitmapDrawable(ImageCacheManager.getInstance(DraraTixNoOffersActivity.this).getBitmapFromCache(imageIdentifier)));
                  _imageLoaded();
                }
              });
            }

            @Override
            public void onLoadFailure(String imageIdentifier, Object anObject) {
              _handler.post(new Runnable() {
                @Override
                public void run() {
                  // A failed load still counts down, so the title replaces the progress bar and
                  // the layout's own background stays.
                  _imageLoaded();
                }
              });
            }
          });
    } else {
      // With no background image nothing will call back, so the latch is released here directly
      // and the title is shown in place of the progress bar.
      _imageLoaded();
    }
  }

  protected void _imageLoaded() {
    Log.v(TAG, "Image loaded");
    // for each image
    _imageLatch.countDown();
    // With a count of 1 the first call reaches 0; countDown at 0 has no effect, so a repeated call
    // only reapplies the visibility.
    if(_imageLatch.getCount() == 0) {
      _titleView.setVisibility(View.VISIBLE);
      _progressView.setVisibility(View.GONE);
    } else {
      Log.v(TAG, " - " + _imageLatch.getCount() + " left");
    }
  }

  // We need to preload the image in advance, in case we don't have it at this level.
  public static void preloadRequiredImages(Context aContext, OffersAvailableResponse anAvailableResponse) {
    Display display = ((WindowManager)aContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();

    if (anAvailableResponse != null && anAvailableResponse.getUiComponents() != null && anAvailableResponse.getUiComponents().getNoOffer() != null) {
      // Grab no offers if need be
      NoOffer noOffer = anAvailableResponse.getUiComponents().getNoOffer();

      if(noOffer.getBackground_image() != null) {
        // No listener is passed, so these calls only fill the cache. Height is also used as a
        // width constraint, so on a 720x1280 display images for widths 720 and 1280 are fetched,
        // covering either orientation.
        DraraTixViewUtilities.fetchAppropriateImageForSize(noOffer.getBackground_image(), SizeConstraint.forWidth(width), null);
        DraraTixViewUtilities.fetchAppropriateImageForSize(noOffer.getBackground_image(), SizeConstraint.forWidth(height), null);
      }
    }
  }
}
