/*
 * Turns an ImageView into an offer button that reads its size setting from XML through reflection,
 * stays GONE, and requests offers from the shared OfferHolder each time it is attached. The offers
 * callback picks a button image under a width limit taken from the size setting and asks the image
 * cache to fetch it. The image-loaded callback posts to a Handler created on attach; that runnable
 * shows the view, sets the drawable, records one impression and attaches the click listener. The
 * request and impression flags survive save and restore. Unlike the banner, it keeps its layout
 * parameters as they are.
 */
package com.draratix.android.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.ImageWrapper;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;
import com.draratix.android.sdk.utility.OfferHolder;
import com.draratix.android.sdk.utility.SizeConstraint;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The Button View. This View can be created in your activities.xml or added dynamically
 */
public class DraraTixButton extends ImageView implements OfferHolder.OnOffersAvailableResponseReceivedListener, ImageCacheManager.OnImageLoadedListener
{
	/**
	 * Sent with the offer request made in onAttachedToWindow, so it must be set before the view is
	 * attached.
	 */
	private List<DraraTixReward> _rewards = null;
	private static final String IMPRESSION_TRACKED = "IMPRESSION_TRACKED";
	private static final String INSTANCE_STATE = "INSTANCE_STATE";
	private static final String REQUESTED = "REQUESTED";
	private Handler _handler;
	/**
	 * Becomes true after the first request and is persisted, so later attaches and recreated views
	 * report a repeat request.
	 */
	private boolean _requested = false;
	private boolean _impressionTracked = false;
	private static final String TAG = DraraTixButton.class.getSimpleName();
	
	private OfferHolder _holder = null;
	
	/**
	 * Overrides the XML setting; it only affects size constraints computed in later
	 * onOffersAvailable calls.
	 */
	void setButtonSize(final ButtonSize buttonSize)
	{
		_buttonSize = buttonSize;
	}
	
	/**
	 * Remains SMALL in edit mode, when reflection fails, or when the attribute is absent.
	 */
	private ButtonSize _buttonSize = ButtonSize.SMALL;
	private ImageWrapper _buttonToUse;
	
	public enum ButtonSize
	{
		/**
		 * The numbers match the integer values of the buttonSize attribute; the constructor treats
		 * any value other than 1 as SMALL.
		 */
		SMALL(0), LARGE(1);
		
		private int value;
		private ButtonSize(final int value)
		{
			this.value = value;
		}
		
		/**
		 * This instance method returns the attribute number, unlike the static
		 * Enum.valueOf(String).
		 */
		public int valueOf()
		{
			return value;
		}
	}
	
	/**
	 * Base width for SMALL, doubled when the device density is reported as "high".
	 */
	private static final int DEFAULT_SMALL_WIDTH = 50;
	/**
	 * LARGE uses the largest int width as its constraint.
	 */
	private static final int DEFAULT_LARGE_WIDTH = Integer.MAX_VALUE;
	private Offer _offer = null;
	/**
	 * Constructor for the Button View. This constructor is called when the OS actually creates the View.
	 * 
	 * @param context  the Application Context.
	 */
	public DraraTixButton(Context context) {
		this(context, null);
	}

	/**
	 * Constructor for the Button View. This constructor is called when the OS actually creates the View.
	 * 
	 * @param context  the Application Context.
	 * @param attrs  the attributes for the Button.
	 */
	public DraraTixButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor for the Button View. This constructor is called when the OS actually creates the View.
	 * 
	 * @param context  the Application Context.
	 * @param attrs  the attributes for the Button.
	 * @param defStyle  the default style
	 */
	public DraraTixButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Edit mode skips the reflective lookup and keeps the default size.
		if (!isInEditMode()) {
			try {
				/*
				 * Uses reflection to read the DraraTixButton styleable array and its buttonSize index
				 * from the app's generated R.styleable class.
				 */
				//First, find the R.styleable java class
				Class<?> r = Class.forName("com.draratix.android.sdk.R");
				Class<?> styleable = null;
				int smallButtonHash = -1;
				int[] styleableValues = null;

				//Get the DraraTixButton styleable object if it exists
				for(Class<?> internalClass : r.getDeclaredClasses()) {
					// Finds the nested styleable class by canonical name, then reads both the
					// attribute array and the index of buttonSize within it.
					if(internalClass.getCanonicalName().equals("com.draratix.android.sdk.R.styleable")) {
						styleable = internalClass;
						Field arrayField = styleable.getDeclaredField("DraraTixButton");
						styleableValues = (int[])arrayField.get(null);
						Field smallButtonSizeField = styleable.getDeclaredField("DraraTixButton_buttonSize");
						smallButtonHash = smallButtonSizeField.getInt(null);
						break;
					}
				}
				// If the class or its fields were not found, the toast warns and the size stays
				// SMALL.
				if(styleableValues == null || smallButtonHash == -1) {
					DraraTixViewUtilities.showProblemToast(context, "Couldn't load styleable. Is your project setup correct? The JAR can't be used alone.");
				} else {
					//Get the attributes that we care about
					TypedArray mainLayout = context.obtainStyledAttributes(attrs,styleableValues);
					// A missing attribute defaults to 0, which maps to SMALL.
					int buttonSizeValue = mainLayout.getInt(smallButtonHash, 0);
					if(buttonSizeValue == ButtonSize.LARGE.valueOf()) {
						_buttonSize = ButtonSize.LARGE; 
					} else {
						_buttonSize = ButtonSize.SMALL;
					}
				}

			} catch (Exception e) {
				// Any reflection failure, such as a missing R class or field, ends here with the
				// same warning and the default size.
				DraraTixViewUtilities.showProblemToast(context, "Couldn't load styleable. Is your project setup correct? The JAR can't be used alone.");
				e.printStackTrace();
			}
		}
		
		setContentDescription("DraraTix Mobile - Offer Button");
		// Hidden until an image finishes loading.
		setVisibility(View.GONE);
	}
	
	public void setRewards(List<DraraTixReward> rewards) {
		_rewards = rewards;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	
		if (!isInEditMode()) {
			Log.v(TAG, "Button size " + _buttonSize.name());

			// Created here rather than in the constructor, so onImageLoaded depends on the view
			// having been attached.
			_handler = new Handler();

			_holder = OfferHolder.getInstance();
			// Runs on every attach and passes whether a request was already made before marking it
			// made.
			_holder.requestOffers(this, _requested, _rewards);
			_requested = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// The holder is null if the view was never attached outside edit mode.
		if (_holder != null)
			_holder.unregisterForOffers(this);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Only the Bundle from onSaveInstanceState is unpacked; other states pass through to the
		// superclass.
		if (state instanceof Bundle) {
			_impressionTracked = ((Bundle)state).getBoolean(IMPRESSION_TRACKED);
			_requested = ((Bundle)state).getBoolean(REQUESTED);
			super.onRestoreInstanceState(((Bundle)state).getParcelable(INSTANCE_STATE));
		} else 
			super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Bundle bundle = new Bundle();
		// Wraps the ImageView state so onRestoreInstanceState can unwrap it.
		bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
		bundle.putBoolean(REQUESTED, _requested);
		bundle.putBoolean(IMPRESSION_TRACKED, _impressionTracked);

		return bundle;
	}

	@Override
	public void onOffersAvailable(OffersAvailableResponse offersAvailable) {
		Log.v(TAG, "Got offers available response");
		List<Image> buttons = null;

		// Cleared first, so a pending image runnable that runs after a response with no buttons
		// finds null and does nothing.
		_buttonToUse = null;

		// Offer buttons are used only when exactly one offer exists.
		if (offersAvailable.getOffersAvailable() != null && offersAvailable.getOffersAvailable().size() == 1)
		{
			Log.v(TAG, "Received an offer");
			buttons = offersAvailable.getOffersAvailable().get(0).getButtons();
		}
		
		// Falls back to the UI components' buttons when the offer gives a null or empty list.
		if (buttons == null || buttons.size() == 0) {
			Log.v(TAG, "empty buttons");
			
			if (offersAvailable.getUiComponents() != null && offersAvailable.getUiComponents().getButtons() != null)
				buttons = offersAvailable.getUiComponents().getButtons();
		}

		if (buttons != null) {
			final Image imageToUse = DraraTixViewUtilities.fetchAppropriateImageForSize(buttons, getSizeConstraint(), this);
			
			// The wrapper is created even when no image fits; the null-image check below then
			// skips the fetch.
			_buttonToUse = new ImageWrapper();
			_buttonToUse.setImage(imageToUse);

			if (_buttonToUse != null && _buttonToUse.getImage() != null)
				ImageCacheManager.getInstance(getContext()).fetchAndNotify(_buttonToUse.getImage().getUrl(), this, null);
		}
	}
	
	private SizeConstraint getSizeConstraint() {
		int constraintWidth = DEFAULT_LARGE_WIDTH;

		if (_buttonSize == ButtonSize.SMALL)
		{
			// SMALL on a "high" density device gives 50 * 2 = 100; any other density gives 50.
			constraintWidth = DEFAULT_SMALL_WIDTH * (DraraTixViewUtilities.getDeviceDensity().equals("high") ? 2 : 1);
		}

		final SizeConstraint constraint = SizeConstraint.forWidth(constraintWidth);
		return constraint;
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
	public void onImageLoaded(String url, Object notifier) {
		// The runnable applies the image-load result on the Handler's thread.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				final ImageWrapper buttonToUse = _buttonToUse;
				// Stops when the current selection has no image, because a newer response can
				// replace _buttonToUse before this runs.
				if (buttonToUse == null || buttonToUse.getImage() == null)
					return;
				final Image buttonImage = buttonToUse.getImage();

				// Impressions are recorded once per view, and the flag persists through save and
				// restore.
				if (!_impressionTracked) {
					_impressionTracked = true;

					ApiHelper.getInstance(getContext()).trackImpression(
							"button",
							OfferHolder.getInstance().getOfferImpressionString(_offer),
							buttonImage.getUrl(),
							buttonImage.getWidth(),
							buttonImage.getHeight(),
							buttonImage.getX(),
							buttonImage.getY()
							);
				}

				DraraTixButton.this.setVisibility(View.VISIBLE);

				DraraTixButton.this.setImageDrawable(DraraTixViewUtilities.createColorOverlayStatelistDrawable(buttonImage));

				// Each load replaces the previous click listener, bound to the current _offer.
				DraraTixButton.this.setOnClickListener(new DraraTixViewUtilities.DraraTixOnClickListener(_offer));
			}
		});
	}

	@Override
	public void onLoadFailure(String url, Object notifier) {
		//do nothing.
	}

	/**
	 * Package-private; the offer is used only for impression strings and the click listener, and
	 * offers are still requested on attach.
	 */
	void setOffer(Offer offer)
	{
		_offer = offer;
	}
}
