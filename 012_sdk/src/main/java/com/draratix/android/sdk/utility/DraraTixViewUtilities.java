package com.draratix.android.sdk.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity;
import com.draratix.android.sdk.activity.DraraTixOfferListActivity;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity;
import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.ImageWrapper;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.api.data.SplashScreen;
import com.draratix.android.sdk.graphics.DraraTixSpriteSheetDrawable;
import com.draratix.android.sdk.graphics.DraraTixStretchableSpriteSheetDrawable;

import java.util.ArrayList;
import java.util.List;

public class DraraTixViewUtilities {

	public final static int UNSPECIFIED = -1;

	/// Class for equipping buttons w/a clickListener
	public static class DraraTixOnClickListener implements View.OnClickListener {

		private Offer _offer = null;

		public DraraTixOnClickListener(Offer offer) {
			this._offer = offer;
		}

		@Override
		public void onClick(View v) {
			// Disable the view immediately
			v.setEnabled(false);

			// Handle the transition
			DraraTixViewUtilities.handleTransition(v.getContext(), this._offer);

			// Queue the view to be re-enabled later
			DraraTixHelper.viewsToEnable.add(v);
		}
	}

	public static final String REQUIRED_INFORMATION = "com.draratix.android.sdk.REQUIRED_INFORMATION";
	public static final String OFFER_LIST = "com.draratix.android.sdk.OFFER_LIST";
	public static final String NO_OFFERS = "com.draratix.android.sdk.NO_OFFERS";

	private static final String TAG = DraraTixViewUtilities.class.getSimpleName();

	/**
	 * Preloads the images needed by the screen the given offer response leads to.
	 * 
	 * @param offer
	 *            the offers available response
	 */
	static void preloadRequiredImages(OffersAvailableResponse offer) {

		// Context held by the DraraTix helper
		Context context = DraraTixHelper.getInstance().getContext();

		// Make sure the offer is not null
		if (offer != null) {

			// Check for required information and preload
			if (offer.getRequiredInformation() != null && offer.getRequiredInformation().size() > 0) {
				DraraTixRequiredInformationActivity.preloadRequiredImages(context, offer);
			}
			// A single offer needs no preloading
			else if (offer.getOffersAvailable() != null && offer.getOffersAvailable().size() == 1) {
			}
			// Check for multiple offers and preload
			else if (offer.getOffersAvailable() != null && offer.getOffersAvailable().size() > 1) {
				DraraTixOfferListActivity.preloadRequiredImages(context, offer);
			}
			// If the previous conditions were false, preload the no offers activity.
			else {
				DraraTixNoOffersActivity.preloadRequiredImages(context, offer);
			}
		}
	}

	/**
	 * Builds the intent that opens the offer viewer for the given offer.
	 */
	private static Intent intentForOfferViewer(Offer offer, Activity context) {
		// The extra key must match the one the viewer activity reads, so both places have to
		// change together.
		return new Intent(context, DraraTixOfferViewerActivity.class).putExtra("&%&hyprmx_offerkey()*", offer);
	}

	/**
	 * Take the user down the path designated by the given offer, or by the
	 * current offers response if no offer is passed in.
	 */
	public static void handleTransition(Context context, Offer offer) {
		Intent intent = null;
		if (offer != null) {
			intent = intentForOfferViewer(offer, (Activity) context);
		}
		else {
			// If there are no current offers, the intent stays null and nothing is started.
			OffersAvailableResponse currentOffersAvailable = OfferHolder.getInstance().getCurrentOffers();
			if (currentOffersAvailable != null) {
				// Required information takes priority over any offers. A single offer opens the
				// viewer directly, several offers open the list, and none opens the no-offers
				// screen.
				if (currentOffersAvailable.hasRequiredInformation()) {
					intent = new Intent(context, DraraTixRequiredInformationActivity.class);

					//Log the offerAvailable response to inform of the required information necessary to view an offer.
					currentOffersAvailable.logRequiredInformation();
				}
				else if (currentOffersAvailable.getOffersAvailable() != null && currentOffersAvailable.getOffersAvailable().size() == 1) {
					offer = currentOffersAvailable.getOffersAvailable().get(0);
					intent = intentForOfferViewer(offer, (Activity) context);
				}
				else if (currentOffersAvailable.getOffersAvailable() != null && currentOffersAvailable.getOffersAvailable().size() > 1) {
					intent = new Intent(context, DraraTixOfferListActivity.class);
				}
				else {
					intent = new Intent(context, DraraTixNoOffersActivity.class);
				}
			}
		}

		if (intent != null) {
			// FLAG_ACTIVITY_CLEAR_TOP reuses the target activity if it is already in the task and
			// closes the activities above it, rather than stacking a duplicate.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity) context).startActivityForResult(intent, 17);
		}
	}

	/**
	 * Shows a simple problem toast with the long length.
	 */
	public static void showProblemToast(Context context, String problemText) {
		Toast.makeText(context, problemText, Toast.LENGTH_LONG).show();
	}

	/**
	 * The static scale type
	 */
	private static int _scaleType = 0;

	/**
	 * This always returns 1. The _scaleType field is never read.
	 */
	public static int getDeviceScaleType() {
		return 1;
	}

	private static String _density;

	public static String getDeviceDensity() {
		return _density;
	}

	public static void calculateDensity(Context context) {
		Resources res = context.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		// The result is only ever "high" or "low", and image densities are compared against these
		// same strings. Until this has been called, the density is null, and the density
		// comparison during selection will fail.
		if (metrics.density > 1.0f) {
			_density = "high";
		}
		else {
			_density = "low";
		}
	}

	public static int getColor(float opacity, String RGB) {
		StringBuilder color = new StringBuilder();
		color.append("#");
		// Opacity is expected in 0..1. Values below 16/255 give a single hex digit, which is
		// padded so that "#AARRGGBB" keeps its length. RGB must be exactly six hex digits,
		// otherwise parseColor throws.
		String alphaHex = Integer.toHexString((int) (opacity * 255));
		if (alphaHex.length() < 2) {
			color.append("0");
		}
		color.append(alphaHex);
		color.append(RGB);
		return Color.parseColor(color.toString());
	}

	public static SplashScreen fetchAppropriateSplashScreenForSize(List<SplashScreen> splashScreens, SizeConstraint sizeConstraint) {

		// Each splash image is wrapped so the shared size selector can be reused. Any listener is
		// left out, so only the fetch is triggered.
		ArrayList<ImageWrapper> imageWrappers = new ArrayList<ImageWrapper>();
		for (SplashScreen splashScreen : splashScreens) {
			ImageWrapper wrapper = new ImageWrapper();
			wrapper.setImage(splashScreen.getImage());
			imageWrappers.add(wrapper);
		}

		Image image = DraraTixViewUtilities.fetchAppropriateImageForSize(imageWrappers, sizeConstraint, null);
		// The splash screen is found again by image equality. It returns null when no image fits,
		// or when the image came back null because there is no cache manager.
		for (SplashScreen splashScreen : splashScreens) {
			if (splashScreen.getImage().equals(image)) {
				return splashScreen;
			}
		}
		return null;
	}

	public static Image fetchAppropriateImageForSize(List<ImageWrapper> images, SizeConstraint sizeConstraint, ImageCacheManager.OnImageLoadedListener onImageLoadedListener) {

		Log.v(TAG, "Selecting Image For Size: " + sizeConstraint.width + "," + sizeConstraint.height);
		Log.v(TAG, "Images: " + images);

		// Without a cache manager nothing can be fetched, so the method returns before selecting
		// and the listener is never called.
		if (ImageCacheManager.getInstance() == null) {
			return null;
		}

		Image selectedImage = null;

		// A single image is taken as is, without checking its size or density.
		if (images.size() == 1) {
			Log.v(TAG, "Only one image, use that");
			selectedImage = images.get(0).getImage();
		}
		else {
			double currentDifference = Double.MAX_VALUE;
			Image backupImage = null;
			double backupCurrentDifference = Double.MAX_VALUE;
			Image highScaleBackupImage = null;
			double highScaleBackupCurrentDifference = Double.MAX_VALUE;

			for (ImageWrapper imageWrapper : images) {

				Image image = imageWrapper.getImage();

				double difference;

				// An unbounded dimension is written as Integer.MAX_VALUE. With only one dimension
				// bounded, the score is the slack on that axis alone, so an image larger than the
				// bound scores negative and can never be picked.
				if (sizeConstraint.width == Integer.MAX_VALUE && sizeConstraint.height != Integer.MAX_VALUE) {
					Log.v(TAG, "Ignoring Width, Height: " + image.getHeight() + " size: " + sizeConstraint.height);
					difference = sizeConstraint.height - image.getHeight();
				}
				else if (sizeConstraint.height == Integer.MAX_VALUE && sizeConstraint.width != Integer.MAX_VALUE) {
					Log.v(TAG, "Ignoring height. Width: " + image.getWidth() + " size: " + sizeConstraint.width);
					difference = sizeConstraint.width - image.getWidth();
				}
				else if (sizeConstraint.height == Integer.MAX_VALUE && sizeConstraint.width == Integer.MAX_VALUE) {
					Log.v(TAG, "Using widht and height. " + image.getWidth() + "," + image.getHeight() + " size: " + sizeConstraint.width + "," + sizeConstraint.height);
					double height = (double) sizeConstraint.height - image.getHeight();
					double width = (double) sizeConstraint.width - image.getWidth();
					difference = height + width;
				}
				else {
					Log.v(TAG, "Using widht and height. " + image.getWidth() + "," + image.getHeight() + " size: " + sizeConstraint.width + "," + sizeConstraint.height);
					double height = (double) sizeConstraint.height - image.getHeight();
					double width = (double) sizeConstraint.width - image.getWidth();

					// Here aspectHeight is the height the image would need to match the
					// constraint's aspect ratio at its own width. For example, a 300x600
					// constraint with a 200-wide image gives 400, so a 200x350 image adds a
					// penalty of 50.
					double aspectHeight = ((double) sizeConstraint.height / (double) sizeConstraint.width) * ((double) image.getWidth());
					double aspectHeightDiff = Math.abs(aspectHeight - image.getHeight());

					// An image that overflows either bound gets -1, and every bucket below rejects
					// negative scores, so it is never chosen.
					if (height < 0 || width < 0) {
						difference = -1;
					}
					else {
						difference = height + width + aspectHeightDiff;
					}
				}

				Log.v(TAG, "Difference: " + difference);
				Log.v(TAG, "Scale: " + image.getScale());
				Log.v(TAG, "Image Density: " + image.getDensity());
				Log.v(TAG, "Device Density: " + getDeviceDensity());

				// There are three buckets, each keeping its own best non-negative score. The exact
				// density match is preferred, then a low-density image on a high-density device,
				// then anything else. Because the comparison uses <=, a tie goes to the later
				// image in the list.
				if (image.getDensity().equals(getDeviceDensity())) {
					if (difference <= currentDifference && difference >= 0) {
						currentDifference = difference;
						Log.v(TAG, "Difference is better than current difference.");
						Log.v(TAG, "Selecting");
						selectedImage = image;
					}
				}
				else if (image.getDensity().equals("low") && getDeviceDensity().equals("high")) {
					if (difference <= backupCurrentDifference && difference >= 0) {
						backupCurrentDifference = difference;
						Log.v(TAG, "Backup");
						backupImage = image;
					}
				}
				else {
					if (difference <= highScaleBackupCurrentDifference && difference >= 0) {
						highScaleBackupCurrentDifference = difference;
						Log.v(TAG, "High Scale Backup");
						highScaleBackupImage = image;
					}
				}
			}

			Log.v(TAG, "Image: " + selectedImage);
			if (selectedImage == null && backupImage != null) {
				Log.v(TAG, "Using Backup Image");
				selectedImage = backupImage;
			}

			if (selectedImage == null) {
				selectedImage = highScaleBackupImage;
			}
		}

		if (selectedImage != null) {
			Log.v(TAG, "Size: " + selectedImage.getWidth() + " , " + selectedImage.getHeight());
			ImageCacheManager.getInstance().fetchAndNotify(selectedImage.getUrl(), onImageLoadedListener, selectedImage);
		}
		else {
			if (onImageLoadedListener != null) {
				onImageLoadedListener.onLoadFailure(null, null);
			}
		}
		return selectedImage;
	}

	/**
	 * Creates a statelist drawable out of a main and a selected background image. Only images already in the cache get a state.
	 * 
	 * @param backgroundImage
	 *            the background of the normal state
	 * @param selectedBackground
	 *            the background of the selected state
	 * @return a statelistDrawable, without states for images that are not cached
	 */
	public static Drawable createStatelistDrawable(Image backgroundImage, Image selectedBackground) {

		// Reporting a minimum size of zero lets the view's own size decide the layout, instead of
		// the bitmap's size.
		StateListDrawable statelistDrawable = new StateListDrawable() {

			@Override
			public int getMinimumWidth() {
				return 0;
			}

			@Override
			public int getMinimumHeight() {
				return 0;
			}
		};

		// A state is only added for a bitmap that is already cached. If neither image is cached,
		// the result is an empty drawable.
		if (ImageCacheManager.getInstance().getBitmapFromCache(selectedBackground.getUrl()) != null) {
			statelistDrawable.addState(new int[] { android.R.attr.state_pressed }, createSpriteSheetDrawable(selectedBackground, Color.WHITE));
		}
		if (ImageCacheManager.getInstance().getBitmapFromCache(backgroundImage.getUrl()) != null) {
			// WILD_CARD matches every state, so it has to be added after the pressed state.
			// StateListDrawable uses the first state that matches.
			statelistDrawable.addState(StateSet.WILD_CARD, createSpriteSheetDrawable(backgroundImage, Color.WHITE));
		}
		return statelistDrawable;
	}

	/**
	 * Create a statelist drawable with a color overlay on press state.
	 */
	public static Drawable createColorOverlayStatelistDrawable(Image backgroundImage) {

		StateListDrawable statelistDrawable = new StateListDrawable();

		if (ImageCacheManager.getInstance().getBitmapFromCache(backgroundImage.getUrl()) != null) {
			statelistDrawable.addState(new int[] { android.R.attr.state_pressed }, createSpriteSheetDrawable(backgroundImage, Color.GRAY));
			statelistDrawable.addState(StateSet.WILD_CARD, createSpriteSheetDrawable(backgroundImage, Color.WHITE));
		}
		return statelistDrawable;
	}

	/**
	 * Creates a drawable from a cached bitmap with an overlay color
	 * 
	 * @return the drawable, or null if the bitmap is not cached
	 */
	public static Drawable createSpriteSheetDrawable(Image image, int color) {
		boolean isRepeating = false;

		if (image.isTiled()) {
			isRepeating = true;
		}

		Bitmap originalBitmap = ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl());
		if (originalBitmap != null) {
			// With a positive scale, the image's x, y, width and height are a region of a sprite
			// sheet, with width and height multiplied by the scale. Otherwise the whole bitmap is
			// used.
			if (image.getScale() > 0) {
				return new DraraTixSpriteSheetDrawable(originalBitmap, image.getY(), image.getX(), image.getY() + (int) (image.getHeight() * image.getScale()), image.getX() + (int) (image.getWidth() * image.getScale()), color, isRepeating);
			}
			else { return new DraraTixSpriteSheetDrawable(originalBitmap, 0, 0, originalBitmap.getHeight(), originalBitmap.getWidth(), color, isRepeating); }
		}
		return null;
	}

	/**
	 * Creates a HypxxMXStretchableSpriteSheetDrawable
	 * 
	 * @param image
	 *            Pulls the size and scale from the image
	 * @param color
	 *            Color filter applied to the drawable
	 * @return StretchableSpriteSheetDrawable, or null if the bitmap on which it was based could not be loaded
	 */
	private static Drawable createStretchableSpriteSheetDrawable(Image image, int color) {
		Bitmap originalBitmap = ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl());
		// Unlike createSpriteSheetDrawable, there is no check on the scale here, so a scale of
		// zero gives a region of zero size.
		if (originalBitmap != null) { return new DraraTixStretchableSpriteSheetDrawable(originalBitmap, 0, 0, (int) (image.getHeight() * image.getScale()), (int) (image.getWidth() * image.getScale()), color); }
		return null;
	}

	/**
	 * Create a statelist drawable with a color overlay on press state.
	 */
	public static Drawable createColorOverlayStatelistDrawableForSize(Image backgroundImage, int width, int height) {

		StateListDrawable statelistDrawable = new StateListDrawable();

		if (ImageCacheManager.getInstance().getBitmapFromCache(backgroundImage.getUrl()) != null) {
			statelistDrawable.addState(new int[] { android.R.attr.state_pressed }, createStretchableSpriteSheetDrawable(backgroundImage, Color.GRAY));
			statelistDrawable.addState(StateSet.WILD_CARD, createStretchableSpriteSheetDrawable(backgroundImage, Color.WHITE));
		}
		return statelistDrawable;
	}

	/**
	 * Gets the Current Display Width.
	 * 
	 * @return the current width of the display.
	 */
	@SuppressLint("NewApi")
	public static int getDisplayWidth(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width;
		// Display.getSize only exists from API 13 onward, so older versions fall back to the
		// deprecated getWidth.
		if (Build.VERSION.SDK_INT < 13) {
			width = display.getWidth(); // deprecated
		}
		else {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		return width;
	}

	/**
	 * Gets the Current Display Height.
	 * 
	 * @return the current height of the display.
	 */
	@SuppressLint("NewApi")
	public static int getDisplayHeight(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int height;
		// Display.getSize only exists from API 13 onward, so older versions fall back to the
		// deprecated getHeight.
		if (Build.VERSION.SDK_INT < 13) {
			height = display.getHeight(); // deprecated
		}
		else {
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		}
		return height;
	}

	public static class ImageMatcher<T> {

		private final ResourceMatcher<T> _resourceMatcher;
		private final ImageAccessor<T> _imageAccessor;

		public interface ResourceMatcher<T> {
			public boolean resourceMatchesNeed(T resource);
		}

		public interface ImageAccessor<T> {
			public Image getImageFromObject(T object);
		}

		public ImageMatcher(ResourceMatcher<T> resourceMatcher, ImageAccessor<T> imageGetter) {
			_resourceMatcher = resourceMatcher;
			_imageAccessor = imageGetter;
		}
	}

	/**
	 * Sets the background of the passed view with the given drawable, while accounting for api level differences
	 * @param view The view to recieve the background
	 * @param background The drawable to be set as the background
	 */
	public static void setBackground(View view, Drawable background) {
		// View.setBackground only exists from API 16 onward.
		if (android.os.Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(background);
		}
		else {
			view.setBackground(background);
		}
	}

}
