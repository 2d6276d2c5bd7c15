/*
 * Shows a splash-screen offer and reports the outcome to the caller through setResult. onCreate
 * resolves the layout and view ids by reflection, wires the close and opt-out controls, and waits
 * for the first global layout of the measure view. That callback records the free area and asks
 * the OfferHolder singleton for offers, with this activity as the listener. onOffersAvailable
 * picks a splash screen for that area, loads its dismiss and main images through
 * ImageCacheManager, and posts the view updates to _handler as each image arrives. onPause
 * unregisters from the holder and onResume requests again, while two saved flags keep the
 * impression and the first request from repeating after recreation.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.api.data.SplashScreen;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;
import com.draratix.android.sdk.utility.OfferHolder;
import com.draratix.android.sdk.utility.SizeConstraint;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DraraTixSplashActivity extends Activity implements OfferHolder.OnOffersAvailableResponseReceivedListener, ViewTreeObserver.OnGlobalLayoutListener
{
	private static final String TAG = DraraTixSplashActivity.class.getSimpleName();
	private static final String LOAD_LAYOUT_ERROR = "Couldn't load layout. Is your project setup correct? The JAR can't be used alone.";
	private ImageView _splashView;
	private View _rootView;
	private TextView _optOutText;
	private ImageView _closeButton;
	private ProgressBar _progressView;
	/**
	 * The laid-out size of this view is the area a splash screen must fit, and it also bounds the
	 * splash image height.
	 */
	private View _measureView;
	private SplashScreen _splashscreenToUse;
	private Offer _offer = null;
	/**
	 * Filled by onGlobalLayout before offers are requested, so onOffersAvailable reads measured
	 * values.
	 */
	private int _availableWidth;
	private int _availableHeight;
	/**
	 * Created with the activity, so it is bound to that thread's looper; the image callbacks post
	 * their view work through it.
	 */
	private Handler _handler = new Handler();
	private static final String IMPRESSION_TRACKED = "IMPRESSION_TRACKED";
	private static final String REQUESTED = "REQUESTED";
	/**
	 * Both flags go into the saved state, so a recreated activity neither tracks the splash
	 * impression again nor treats its offer request as new.
	 */
	private boolean _impressionTracked = false;
	private boolean _requestedOffers = false;

	/**
	 * Stays null until the first onGlobalLayout, which is why onPause and onResume check it.
	 */
	private OfferHolder _holder;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// An opted-out user gets USER_OPTED_OUT as the result.
		if (DraraTixHelper.getInstance().isUserOptedOut())
		{
			setResult(DraraTixHelper.USER_OPTED_OUT);
			finish();
		}
		if(savedInstanceState != null)
		{
			_impressionTracked = savedInstanceState.getBoolean(IMPRESSION_TRACKED, false);
			_requestedOffers = savedInstanceState.getBoolean(REQUESTED, false);
		}
		try
		{
			Class<?> r = Class.forName("com.draratix.android.sdk.R");
			int layoutId = -1;
			int splashImageId = -1;
			int closeButtonId = -1;
			int optOutTextId = -1;
			int progressId = -1;
			int measureId = -1;

			// Resource ids are looked up by reflection because the SDK ships as a JAR
			for (Class<?> c : r.getDeclaredClasses())
			{
				if (c.getCanonicalName().equals("com.draratix.android.sdk.R.layout"))
				{
					Field f = c.getDeclaredField("draratix___splashscreen");
					layoutId = f.getInt(null);
				}
				else if (c.getCanonicalName().equals("com.draratix.android.sdk.R.id"))
				{
					Field f = c.getDeclaredField("draratix___splash_image");
					splashImageId = f.getInt(null);

					f = c.getDeclaredField("draratix___close_button");
					closeButtonId = f.getInt(null);

					f = c.getDeclaredField("draratix___opt_out");
					optOutTextId = f.getInt(null);

					f = c.getDeclaredField("draratix___progress");
					progressId = f.getInt(null);

					f = c.getDeclaredField("draratix___measure_view");
					measureId = f.getInt(null);
				}
			}
			// All six ids must resolve; if any lookup left -1, nothing is inflated and only a
			// toast is shown.
			if (layoutId != -1 && splashImageId != -1 && closeButtonId != -1 && optOutTextId != -1 && progressId != -1 && measureId != -1)
			{
				_rootView = LayoutInflater.from(this).inflate(layoutId, null);
				setContentView(_rootView);
				_splashView = (ImageView)findViewById(splashImageId);
				_closeButton = (ImageView)findViewById(closeButtonId);
				_closeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						cancelOffer();
						finish();
					}
				});

				_optOutText = (TextView)findViewById(optOutTextId);
				_optOutText.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Reports the opt-out with the chosen image's URL and size and a position
						// of 0, 0, then stores the opt-out flag before finishing with
						// USER_OPTED_OUT.
						ApiHelper.getInstance(DraraTixSplashActivity.this).trackImpression("splashOptedOut", OfferHolder.getInstance().getOfferImpressionString(_offer), _splashscreenToUse.getImage().getUrl(), _splashscreenToUse.getImage().getWidth(), _splashscreenToUse.getImage().getHeight(), 0, 0);
						DraraTixHelper.getInstance().setUserOptedOut(true);
						setResult(DraraTixHelper.USER_OPTED_OUT);
						finish();
					}
				});
				_progressView = (ProgressBar)findViewById(progressId);
				_measureView = findViewById(measureId);
				// Offers are requested only from this listener, once the measure view has a real
				// size.
				_measureView.getViewTreeObserver().addOnGlobalLayoutListener(this);
			}
			else
			{
				DraraTixViewUtilities.showProblemToast(this, "Couldn't load ids. Is your project setup correct? The JAR can't be used alone.");
			}
		}
		catch (Exception e)
		{
			// Reflection failures, such as a missing R class or field, land here and give a toast
			// plus a logged stack trace.
			DraraTixViewUtilities.showProblemToast(this, LOAD_LAYOUT_ERROR);
			Log.e(TAG, LOAD_LAYOUT_ERROR, e);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(_holder != null)
		{
			// Stops offer callbacks while paused.
			_holder.unregisterForOffers(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registers again for offer callbacks after a pause; offers already requested are not
		// asked for a second time.
		if(_holder != null)
		{
			// Uses the same rewards extra as the first request, and by now _requestedOffers is
			// true.
			final ArrayList rewards = getIntent().getParcelableArrayListExtra("draratix_rewards");
			_holder.requestOffers(this, _requestedOffers, rewards);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outstate){
		super.onSaveInstanceState(outstate);
		outstate.putBoolean(IMPRESSION_TRACKED, _impressionTracked);
		outstate.putBoolean(REQUESTED, _requestedOffers);
	}

	@Override
	public void onBackPressed()
	{
		// Sets OFFER_CANCELLED and tracks the cancel before super.onBackPressed finishes the
		// activity.
		cancelOffer();

		super.onBackPressed();
	}

	private void cancelOffer()
	{
		// The result is set even when no splash screen was chosen; only the tracking call needs
		// one.
		setResult(DraraTixHelper.OFFER_CANCELLED);

		if (hasSplashScreenToUse())
		{
			// Unlike the splash and opt-out impressions, this one sends the image's own x and y.
			ApiHelper.getInstance(this).trackImpression("splashCancelled", OfferHolder.getInstance().getOfferImpressionString(_offer), _splashscreenToUse.getImage().getUrl(), _splashscreenToUse.getImage().getWidth(), _splashscreenToUse.getImage().getHeight(), _splashscreenToUse.getImage().getX(), _splashscreenToUse.getImage().getY());
		}
	}

	private boolean hasSplashScreenToUse()
	{
		return _splashscreenToUse != null;
	}

	@Override
	public void onOffersAvailable(OffersAvailableResponse response)
	{
		Log.v(TAG, "Got offers available response");

		List<SplashScreen> screens = null;
		// Uses the single offer's splash screens when the response holds exactly one offer with at
		// least one screen; otherwise, for example with two offers, it falls back to the UI
		// components' list, and when neither applies null goes to the size fetch.
		if(response.getOffersAvailable() != null && response.getOffersAvailable().size() == 1 && response.getOffersAvailable().get(0).getSplashScreens().size() > 0){
			screens = response.getOffersAvailable().get(0).getSplashScreens();
		}
		else if(response.getUiComponents() != null){
			screens = response.getUiComponents().getSplashScreens();
		}

		// Chooses among the screens using the measured width and height of the measure view.
		_splashscreenToUse = DraraTixViewUtilities.fetchAppropriateSplashScreenForSize(screens, new SizeConstraint(_availableWidth, _availableHeight));
		if (_splashscreenToUse != null)
		{
			ImageCacheManager cacheManager = ImageCacheManager.getInstance(this);
			// Load failures are ignored, so the close button keeps whatever drawable the layout
			// gave it.
			cacheManager.fetchAndNotify(_splashscreenToUse.getDismissImage().getUrl(), new ImageCacheManager.OnImageLoadedListener()
			{
				@Override
				public void onLoadFailure(String url, Object payload)
				{

				}

				@Override
				public void onImageLoaded(String url, Object payload)
				{
					// View changes are posted to _handler so they run on the activity's thread.
					_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Image dismissImage = _splashscreenToUse.getDismissImage();
							_closeButton.setImageDrawable(DraraTixViewUtilities.createColorOverlayStatelistDrawable(dismissImage));
						}
					});
				}
			}, null);
			cacheManager.fetchAndNotify(_splashscreenToUse.getImage().getUrl(), new ImageCacheManager.OnImageLoadedListener()
			{
				@Override
				public void onLoadFailure(String url, Object payload)
				{

				}

				@Override
				public void onImageLoaded(String url, Object payload)
				{
					_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							final Image image = _splashscreenToUse.getImage();
							_splashView.setImageDrawable(DraraTixViewUtilities.createColorOverlayStatelistDrawable(image));
							// Runs once, on the next draw after the image is set, because the
							// listener removes itself before capping the height.
							_splashView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
							{
								@Override
								public boolean onPreDraw()
								{
									_splashView.getViewTreeObserver().removeOnPreDrawListener(this);
									// The cap is the measure view height minus 45 dp (180 / 4);
									// for example, a height of 1000 px at density 2.0 gives 1000 -
									// 90 = 910 px.
									_splashView.setMaxHeight((int) (_measureView.getHeight() - (180.0f / 4.0f * getResources().getDisplayMetrics().density)));
									_splashView.requestLayout();
									return true;
								}
							});

							// Tracked at most once per activity, even across recreation, with a
							// position of 0, 0.
							if (!_impressionTracked)
							{
								_impressionTracked = true;
								ApiHelper.getInstance(DraraTixSplashActivity.this).trackImpression("splash", OfferHolder.getInstance().getOfferImpressionString(_offer), image.getUrl(), image.getWidth(), image.getHeight(), 0, 0);
							}
							// The content appears and the progress bar hides only after the main
							// image has loaded.
							_splashView.setVisibility(View.VISIBLE);
							_optOutText.setVisibility(View.VISIBLE);
							_closeButton.invalidate();
							_closeButton.requestLayout();
							_closeButton.setVisibility(View.VISIBLE);
							_progressView.setVisibility(View.GONE);
							_splashView.setOnClickListener(new DraraTixViewUtilities.DraraTixOnClickListener(_offer));
						}
					});
				}
			}, null);

			// The background and the opt-out text are applied at once, before either image
			// finishes loading; the opt-out colour is fully opaque.
			_rootView.setBackgroundColor(DraraTixViewUtilities.getColor(_splashscreenToUse.getBackgroundAlpha(), _splashscreenToUse.getBackgroundColor()));
			_optOutText.setText(_splashscreenToUse.getOptOutText());
			_optOutText.setTextColor(DraraTixViewUtilities.getColor(1.0f, _splashscreenToUse.getOptOutColor()));
		}
		else
		{
			DraraTixViewUtilities.showProblemToast(this, "No offers to show");
			setResult(DraraTixHelper.NO_OFFER_AVAILABLE);
			finish();
		}
	}

	@Override
	public void onError(int error)
	{
		Log.v(TAG, "Got Error: " + error);
		// Finishes without calling setResult here, so the caller gets whatever result was set
		// earlier, or the default.
		finish();
	}

	@Override
	public void onNoOffersAvailable(OffersAvailableResponse response)
	{
		Log.v(TAG, "No Offers Available");
		finish();
	}

	@Override
	public void onGlobalLayout()
	{
		_splashView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

		// The size is recorded before the request, because onOffersAvailable depends on it.
		_availableWidth = _measureView.getWidth();
		_availableHeight = _measureView.getHeight();

		_holder = OfferHolder.getInstance();
        final ArrayList rewards = getIntent().getParcelableArrayListExtra("draratix_rewards");
        // The first call passes false unless a saved state said otherwise; the flag is then set,
        // so later requests from onResume pass true.
        _holder.requestOffers(this, _requestedOffers, rewards);
		_requestedOffers = true;
	}

	/**
	 * Package-private; otherwise _offer stays null and is passed as null to the impression strings
	 * and the splash click listener.
	 */
	void setOffer(Offer offer)
	{
		_offer = offer;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 5 hands over to handleTransition and keeps this activity open; any other
		// result is passed back to the caller and the activity finishes.
		if(resultCode == 5){
			DraraTixViewUtilities.handleTransition(this, _offer);
		}
		else{
			setResult(resultCode, data);
			finish();
		}
	}
}
