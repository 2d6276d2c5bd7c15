/*
 * Static view helpers for the SDK: screen size and dp conversion, choosing and fetching the offer
 * image that best fits a size for the device density, building sprite-sheet and pressed-state
 * drawables from cached bitmaps, and starting the activity that presents the current offer. The
 * density and default display are resolved once in the static initializer from DraraTixHelper's
 * context. The image helpers depend on ImageCacheManager either holding the bitmap or fetching it.
 * handleTransition reads the DraraTixOfferHolder singleton when no offer is passed, and that
 * holder calls preloadImages after each successful response.
 */
package com.draratix.android.sdk.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity;
import com.draratix.android.sdk.activity.DraraTixVideoPlayerActivity;
import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.ImageWrapper;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.graphics.DraraTixSpriteSheetDrawable;
import com.draratix.android.sdk.graphics.DraraTixStretchableSpriteSheetDrawable;

import java.util.List;

public class DraraTixViewUtilities {

	/**
	 * Density labels compared against Image.getDensity().
	 */
	public static final String LOW_DENSITY = "low";
	public static final String HIGH_DENSITY = "high";
	
	private static String deviceDensity;
	private static final Display display;

	static {
		// A density factor of exactly 1 counts as low; 1.5 or 2 counts as high.
		if (DraraTixHelper.getContext().getResources()
                .getDisplayMetrics().density > 1) {
			deviceDensity = HIGH_DENSITY;
		} else {
			deviceDensity = LOW_DENSITY;
		}

		// Resolved once at class load; DraraTixHelper must already hold a context before any member
		// is used.
		display = ((WindowManager)DraraTixHelper.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private DraraTixViewUtilities() {
        throw new AssertionError("No Instances.");
    }

    public static int displayWidth() {
        Utils.assertRunningOnMainThread();

        Point size = new Point();
        display.getSize(size);
		return size.x;
	}
	
	public static int displayHeight() {
        Utils.assertRunningOnMainThread();

        Point size = new Point();
        display.getSize(size);
		return size.y;
	}

	/**
	 * For example, 10 dp on a device with density 2.0 gives 20 px; the cast truncates fractional
	 * results.
	 */
	public static int convertDpToPixel(int dp, Context context){
        Utils.assertRunningOnMainThread();

        Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

    /**
     * Picks the next screen. That is the required-information screen when the holder's response
     * asks for it and forceNoRequiredInformation is false, otherwise the offer detail screen,
     * otherwise the no-offers screen. The screen is started for a result with request code 17 and
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    public static void handleTransition(Activity activity, Offer offerToShow, boolean forceNoRequiredInformation) {
        Utils.assertRunningOnMainThread();

        Intent nextActivityIntent;
        OffersAvailableResponse offers = null;
        Offer currentOffer = null;

        if (offerToShow == null) {
            offers = DraraTixOfferHolder.getInstance().getCurrentOffers();
            if (offers != null && offers.getOffersAvailable() != null && offers.getOffersAvailable().size() > 0) {
                currentOffer = offers.getOffersAvailable().get(0);
            }
        } else {
            currentOffer = offerToShow;
        }

        // offers is loaded only when offerToShow is null, so an explicitly passed offer skips the
        // required-information screen.
        if (offers != null && offers.hasRequiredInformation() && !forceNoRequiredInformation) {
            nextActivityIntent = new Intent(activity, DraraTixRequiredInformationActivity.class);

            offers.logRequiredInformation();
        } else if (currentOffer != null) {
            nextActivityIntent = offerDetailIntent(activity, currentOffer);
        } else {
            nextActivityIntent = new Intent(activity, DraraTixNoOffersActivity.class);
        }
        nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(nextActivityIntent, 17);
    }

    public static void showProblemToast(Context context, String message) {
        Utils.assertRunningOnMainThread();

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }


    /**
     * vast_video offers go to the video player and every other type goes to the offer viewer, with
     * the offer attached as an extra under a fixed key.
     */
    private static Intent offerDetailIntent(Activity activity, Offer offer) {
        Intent offerIntent;

        Utils.assertRunningOnMainThread();

        if (offer.getType().equals("vast_video")) {
            offerIntent = new Intent(activity, DraraTixVideoPlayerActivity.class).putExtra("&%&hyprmx_offerkey()*", offer);
        } else {
            offerIntent = new Intent(activity, DraraTixOfferViewerActivity.class).putExtra("&%&hyprmx_offerkey()*", offer);
        }

        return offerIntent;
    }

    /**
     * Builds an ARGB string from an opacity between 0 and 1 and a six-digit hex RGB given without
     * '#'; e.g. opacity 0.5 gives 127, which is "7f", so color "ff0000" becomes "#7fff0000".
     */
    public static int getColor(float opacity, String color) {
        Utils.assertRunningOnMainThread();

        // Alpha must always be two hex digits
        String alpha = Integer.toHexString((int) (255 * opacity));
        // Opacities below 16/255 produce a single hex digit, e.g. 0.05 gives 12, which is "c" and
        // becomes "0c".
        if (alpha.length() < 2) {
            alpha = "0" + alpha;
        }

        return Color.parseColor("#" +
                alpha +
                color);
    }

	/**
	 * Scores each image by how far it falls short of the needed size and keeps, per density
	 * bucket, the image with the lowest non-negative score. The chosen image is fetched through
	 * ImageCacheManager with the listener, and when none qualifies the listener gets
	 * onLoadFailure(null, null). It returns null without notifying the listener when
	 * ImageCacheManager is unavailable.
	 */
	public static Image fetchAppropriateImageForSize(List<ImageWrapper> images, SizeConstraint neededSize, ImageCacheManager.OnImageLoadedListener onLoadListener) {
        Utils.assertRunningOnMainThread();

        DraraTixLog.v("Selecting Image For Size: " + neededSize.width + "," + neededSize.height);
		DraraTixLog.v("Images: " + images);
		
		// If we don't have it, we have to bail here
		if (ImageCacheManager.getInstance() == null) {
			return null;
		}
		
		Image selectedImage = null;
		Image backupImage = null;
		Image backupImage2 = null;
		
		// A single image is taken regardless of its size or density.
		if (images.size() == 1) {
			DraraTixLog.v("Only one image, use that");
			selectedImage = images.get(0).getImage();
		} else {
			// Integer.MAX_VALUE in a SizeConstraint dimension marks that dimension as
			// unconstrained; a one-sided constraint is scored on the other dimension alone.
			double currentDifference = Double.MAX_VALUE;
			double currentBackupDifference = Double.MAX_VALUE;
			double currentBackupDifference2 = Double.MAX_VALUE;
	        double difference = 0;

			for (ImageWrapper imageWrapper : images) {
				Image image = imageWrapper.getImage();
	            // If we have max width, or max height only base off one
	            // for now.
		        if (neededSize.width == Integer.MAX_VALUE && neededSize.height != Integer.MAX_VALUE) {
		        	DraraTixLog.v("Ignoring Width, Height: " + image.getHeight() + " size: " + neededSize.height);
	                difference = neededSize.height - image.getHeight();
	            } else if (neededSize.height == Integer.MAX_VALUE && neededSize.width != Integer.MAX_VALUE) {
	            	DraraTixLog.v("Ignoring height. Width: " + image.getWidth() + " size: " + neededSize.width);
	                difference = neededSize.width - image.getWidth();
	            } else if (neededSize.height == Integer.MAX_VALUE && neededSize.width == Integer.MAX_VALUE) {
	            	DraraTixLog.v("Using widht and height. " + image.getWidth() + "," + image.getHeight() + " size: " + neededSize.width + "," + neededSize.height);
	                difference = ((double) neededSize.height - image.getHeight()) + ((double) neededSize.width - image.getWidth());
	            } else {
	            	DraraTixLog.v("Using widht and height. " + image.getWidth() + "," + image.getHeight() + " size: " + neededSize.width + "," + neededSize.height);
	                // With both dimensions constrained, the score is the unused height plus the
	                // unused width plus how far the image height is from the needed aspect ratio
	                // at the image's width. For example, needed 320x50 against a 300x40 image
	                // gives 10 + 20 + |50/320*300 - 40| = 36.875, while a 320x50 image scores 0.
	                double widthDifference = (double) neededSize.height - image.getHeight();
	                double heightDifference = (double) neededSize.width - image.getWidth();
	                
	                // Plus in a bias for aspect ratio
	                double ratioDifference = Math.abs(neededSize.height / (double)neededSize.width * (double)image.getWidth() - (double)image.getHeight());

	                // An image larger than the needed size in either dimension gets -1, which the
	                // selection below rejects.
	                if (widthDifference < 0 || heightDifference < 0) {
	                    difference = -1;
	                } else {
	                    difference = widthDifference + heightDifference + ratioDifference;
	                }
	            }			
							
				DraraTixLog.v("Difference: " + difference);
				DraraTixLog.v("Scale: " + image.getScale());
				DraraTixLog.v("Image Density: " + image.getDensity());
				DraraTixLog.v("Device Density: " + deviceDensity);
				
				// Ties go to the later image because the comparison uses <=.
				if (image.getDensity().equals(deviceDensity)) {
					if (difference <= currentDifference && difference >= 0) {
						currentDifference = difference;
						DraraTixLog.v("Difference is better than current difference.");
						
						DraraTixLog.v("Selecting");
						selectedImage = image;
					}
				} else if (image.getDensity().equals(LOW_DENSITY) && deviceDensity.equals(HIGH_DENSITY)) {
					// No exact density match; fall back to a low density image
					if (difference <= currentBackupDifference && difference >= 0) {
						currentBackupDifference = difference;
						DraraTixLog.v("Backup");
						backupImage = image;
					}
				} else {
					// Any other pairing, such as a high-density image on a low-density device,
					// fills the last backup slot.
					if (difference <= currentBackupDifference2 && difference >= 0) {
						currentBackupDifference2 = difference;
						DraraTixLog.v("High Scale Backup");
						backupImage2 = image;
					}					
				}
			}
			
			DraraTixLog.v("Image: " + selectedImage);
			
			// Fallback order is exact match, then low-density backup, then the last backup, which
			// may itself be null.
			if (selectedImage == null && backupImage != null) {
				DraraTixLog.v("Using Backup Image");
				selectedImage = backupImage;
			}
			
			if (selectedImage == null) {
				selectedImage = backupImage2;
			}
		}
		
		if (selectedImage != null) {
			DraraTixLog.v("Size: " + selectedImage.getWidth() + " , " +  selectedImage.getHeight());
			// Kick off a fetch if the image is not stored
			ImageCacheManager.getInstance().fetchAndNotify(selectedImage.getUrl(), onLoadListener, selectedImage);
		}
		else if (onLoadListener != null) {
			onLoadListener.onLoadFailure(null, null);
		}
		
		return selectedImage;
	}

    /**
     * Returns null when the bitmap is not in the cache. With a positive scale the region passed is
     * y, x, y + height*scale, x + width*scale; e.g. x 10, y 20, 100x50 at scale 2 gives 20, 10,
     * 120, 210. Without a scale the whole bitmap is used.
     */
    public static Drawable createSpriteSheetDrawable(Image image, int color) {
        Utils.assertRunningOnMainThread();

        boolean shouldTile = image.isTiled();
        Drawable drawable = null;
        Bitmap bitmap = ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl());

        // With a scale set, only take a slice of the sheet.
        if (bitmap != null) {
            if (image.getScale() > 0) {

                drawable = new DraraTixSpriteSheetDrawable(bitmap, image.getY(), image.getX(),
                        image.getY() + ((int) (image.getHeight() * image.getScale())),
                        image.getX() + ((int) (image.getWidth() * image.getScale())),
                        color, shouldTile);
            } else {
                drawable = new DraraTixSpriteSheetDrawable(bitmap, 0, 0, bitmap.getHeight(), bitmap.getWidth(), color, shouldTile);
            }
        }

        return drawable;
    }

    /*
     * This builds a new stateListDrawable for a color overlay.  It will pull the image, and create
     * a color overlay (gray for pressed and white for not pressed).  The stretchable
     * overlay will stretch this image and allow it to be used 9-patched.
     */
	public static Drawable createColorOverlayStatelistDrawableForSize(Image image) {
        Utils.assertRunningOnMainThread();

        Bitmap bitmap = ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl());
		
		StateListDrawable temp = new StateListDrawable();
		
		// When the bitmap is not cached, the returned StateListDrawable has no states.
		if (bitmap != null) {
			Drawable currentDrawable = createStretchableSpriteSheetDrawable(image, Color.GRAY);
			temp.addState(new int[]{android.R.attr.state_pressed}, currentDrawable);
		
	        currentDrawable = createStretchableSpriteSheetDrawable(image, Color.WHITE);
			// The wildcard goes in after the pressed state because StateListDrawable uses the
			// first matching entry, so the gray variant shows while pressed.
			temp.addState(StateSet.WILD_CARD, currentDrawable);
		}
		
		return temp;
	}

	/**
	 * Preloads only for screens without regular offers: required information takes priority, and a
	 * missing or empty offer list prepares the no-offers screen. A response that carries offers
	 * preloads nothing here.
	 */
	static void preloadImages(OffersAvailableResponse offers) {
        Utils.assertRunningOnMainThread();

        if (offers != null) {
			if (offers.getRequiredInformation() != null && offers.getRequiredInformation().size() > 0) {
				// We will just preload the images for the request view
				DraraTixRequiredInformationActivity.preloadRequiredImages(offers);
			} else if (offers.getOffersAvailable() == null || offers.getOffersAvailable().size() <= 0) {
				// Looks like this will be a no video screen, lets get that ready
				DraraTixNoOffersActivity.preloadRequiredImages(offers);
			}
		}
	}

    private static Drawable createStretchableSpriteSheetDrawable(Image image, int color) {
        Utils.assertRunningOnMainThread();

        Drawable drawable = null;
        Bitmap bitmap = ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl());

        if (bitmap != null){
            // Same region rules as createSpriteSheetDrawable: a positive scale cuts from (x, y),
            // otherwise the whole bitmap is used.
            if (image.getScale() > 0) {
                drawable = new DraraTixStretchableSpriteSheetDrawable(bitmap, image.getY(), image.getX(),
                        image.getY() + ((int) (image.getHeight() * image.getScale())),
                        image.getX() + ((int) (image.getWidth() * image.getScale())), color);
            } else {
                drawable = new DraraTixStretchableSpriteSheetDrawable(bitmap, 0, 0, bitmap.getHeight(), bitmap.getWidth(), color);
            }
        }


        return drawable;
    }

}
