/*
 * Turns an ImageView into an offer banner that loads lazily on its first measure with a positive
 * width, requesting offers from the shared OfferHolder instead of requesting on attach. The offers
 * callback picks a banner image that fits the measured width and asks the image cache to fetch it.
 * The image-loaded callback posts to a Handler; that runnable installs the drawable, resizes the
 * view to the image, shows it, records one impression and attaches the click listener. The
 * impression and request flags are saved and restored with the view state, so a recreated view
 * does not count the impression twice.
 */
package com.draratix.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;
import com.draratix.android.sdk.utility.OfferHolder;
import com.draratix.android.sdk.utility.SizeConstraint;

import java.util.List;

/**
 * The Banner View. This View can be created in your activities.xml or added dynamically
 */
public class DraraTixBanner extends ImageView implements OfferHolder.OnOffersAvailableResponseReceivedListener, ImageCacheManager.OnImageLoadedListener
{
	/**
	 * Sent with the offer request, so it must be set before the first measure that triggers the
	 * request.
	 */
	private List<DraraTixReward> _rewards = null;
	/**
	 * The Tag for this view used in the logger.
	 */
	private static final String TAG = DraraTixBanner.class.getSimpleName();

	private static final String IMPRESSION_TRACKED = "IMPRESSION_TRACKED";
	private static final String INSTANCE_STATE = "INSTANCE_STATE";
	private static final String REQUESTED = "REQUESTED";

	protected boolean _impressionTracked = false;
	/**
	 * Stays -1 until a measure pass reports a positive width, which makes the offer request run
	 * once and gives the width constraint for choosing the banner.
	 */
	private int _availableWidth = -1;
	protected boolean _loaded = false;
	/**
	 * Chosen in onOffersAvailable and read later by the runnable posted from onImageLoaded.
	 */
	private Image _bannerToUse;
	private boolean _requestedOffers = false;
	private Handler _handler;

	private Offer _offer;

	private OfferHolder _holder;

	/**
	 * Constructor for the Banner View. This constructor is called when the OS actually creates the View.
	 * 
	 * @param context  the Application Context.
	 */
	public DraraTixBanner(Context context) {
		this(context, null);
	}

	/**
	 * Constructor for the Banner View. This constructor is called when the OS actually creates the View.
	 * 
	 * @param context  the Application Context.
	 * @param attrs  the attributes for the Banner.
	 */
	public DraraTixBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor for the Banner View. This constructor is called when the OS actually creates the View.
	 * 
	 * @param context  the Application Context.
	 * @param attrs  the attributes for the Banner.
	 * @param defStyle  the default style
	 */
	public DraraTixBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// FIT_START applies only until a banner loads, when the scale type switches to
		// CENTER_INSIDE.
		setScaleType(ScaleType.FIT_START);
		setContentDescription("DraraTix Mobile - Offer Banner");
		
		// The Handler binds to the constructing thread's Looper, so posted view updates run on
		// that thread.
		_handler = new Handler();
	}

	public void setRewards(List<DraraTixReward> rewards) {
		_rewards = rewards;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// The holder stays null when no request was made, as in edit mode or when an offer was set
		// before measuring.
		if (_holder != null)
			_holder.unregisterForOffers(this);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Only the Bundle built by onSaveInstanceState is unpacked; any other Parcelable goes to
		// the superclass as is.
		if (state instanceof Bundle) {
			_impressionTracked = ((Bundle)state).getBoolean(IMPRESSION_TRACKED);
			_requestedOffers = ((Bundle)state).getBoolean(REQUESTED);
			super.onRestoreInstanceState(((Bundle)state).getParcelable(INSTANCE_STATE));
		} else 
			super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Bundle bundle = new Bundle();
		bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
		bundle.putBoolean(IMPRESSION_TRACKED, _impressionTracked);
		bundle.putBoolean(REQUESTED, _requestedOffers);

		return bundle;
	}

	@Override
	public void onOffersAvailable(OffersAvailableResponse offersAvailable) {
		Log.v(TAG, "Got offers available response");
		Image bannerToUse = null;
		List<Image> banners = null;

		// Banners from the offer are used only when exactly one offer exists and it has at least
		// one banner; for example, with two offers the UI components' banners are used instead.
		if (offersAvailable.getOffersAvailable() != null && offersAvailable.getOffersAvailable().size() == 1)
			if (offersAvailable.getOffersAvailable().get(0).getBanners().size() >= 1)
				banners = offersAvailable.getOffersAvailable().get(0).getBanners();

		if (banners == null)
			banners = offersAvailable.getUiComponents() != null ? offersAvailable.getUiComponents().getBanners() : null;

		bannerToUse = DraraTixViewUtilities.fetchAppropriateImageForSize(banners, SizeConstraint.forWidth(_availableWidth), this);

		_bannerToUse = bannerToUse;

		// With no list or no fitting image, the view becomes INVISIBLE, keeping its layout space,
		// rather than staying GONE.
		if (bannerToUse != null)
			ImageCacheManager.getInstance(getContext()).fetchAndNotify(bannerToUse.getUrl(), this, null);
		else
			this.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onError(int error) {
		Log.v(TAG, "Got Error: " + error);
	}

	@Override
	public void onNoOffersAvailable(OffersAvailableResponse offersAvailable) {
		Log.v(TAG, "No Offers Available");
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		if (!_loaded)
		{
			// Runs only on the first measure with a positive width: a 720 spec stores 720, and
			// later measures skip this block because _availableWidth is no longer negative.
			if (_availableWidth < 0 && MeasureSpec.getSize(widthMeasureSpec) > 0)
			{
				if (!isInEditMode())
					this.setVisibility(View.GONE);

				_availableWidth = MeasureSpec.getSize(widthMeasureSpec);

				// An offer injected through setOffer suppresses the network request.
				if (!isInEditMode() && _offer == null)
				{
					_holder = OfferHolder.getInstance();
					// Passes whether a request was already made, which is true after a state
					// restore, before marking it made.
					_holder.requestOffers(this, _requestedOffers, _rewards);
					_requestedOffers = true;
				}
			}

			Log.v(TAG, "Width available = [" + _availableWidth + "]");
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onImageLoaded(String url, Object notifier) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				// Set first so later onMeasure calls skip the whole request block.
				_loaded = true;

				Image bannerToUse = _bannerToUse;

				// Limits impression tracking to once per view, and the saved flag carries this
				// across recreation.
				if (!_impressionTracked) {
					_impressionTracked = true;

					ApiHelper.getInstance(getContext()).trackImpression("banner", OfferHolder.getInstance().getOfferImpressionString(_offer), bannerToUse.getUrl(), bannerToUse.getWidth(), bannerToUse.getHeight(), bannerToUse.getX(), bannerToUse.getY());
				}

				DraraTixBanner.this.setImageDrawable(DraraTixViewUtilities.createColorOverlayStatelistDrawable(bannerToUse));

				// The view takes the banner's exact width and height instead of the measured
				// width.
				ViewGroup.LayoutParams layoutParams = DraraTixBanner.this.getLayoutParams();
				layoutParams.width = bannerToUse.getWidth();
				layoutParams.height = bannerToUse.getHeight();
				DraraTixBanner.this.setLayoutParams(layoutParams);

				DraraTixBanner.this.setScaleType(ScaleType.CENTER_INSIDE);
				DraraTixBanner.this.setVisibility(View.VISIBLE);
				DraraTixBanner.this.setOnClickListener(new DraraTixViewUtilities.DraraTixOnClickListener(_offer));
			}
		});
	}

	@Override
	public void onLoadFailure(String url, Object notifier) {
		//do nothing.
	}

	/**
	 * Package-private; calling it before the first measure stops the view from requesting offers
	 * itself.
	 */
	void setOffer(Offer offer)
	{
		_offer = offer;
	}
}
