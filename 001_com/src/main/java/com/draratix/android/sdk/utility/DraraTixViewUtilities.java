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
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity;
import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.ImageWrapper;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.graphics.DraraTixSpriteSheetDrawable;
import com.draratix.android.sdk.graphics.DraraTixStretchableSpriteSheetDrawable;

import java.util.List;

/**
 * Static helpers for screen size, dp conversion, offer screen launching, colors and image
 * selection; every public method except convertPixelsToDp asserts it is running on the main
 * thread.
 */
public class DraraTixViewUtilities {
    public static final String HIGH_DENSITY = "high";
    public static final String LOW_DENSITY = "low";
    /**
     * Resolved on the first displayWidth or displayHeight call and reused after that, so a later
     * context argument never changes which display is measured.
     */
    private static Display display;
    /**
     * Stays null until resolveDisplay runs; fetchAppropriateImageForSize compares image densities
     * against it, so a size query has to come before image selection.
     */
    private static String densityBucket;

    private DraraTixViewUtilities() {
        throw new AssertionError("No Instances.");
    }

    /**
     * Returns the display width in pixels.
     * 
     * @param context the context for the device display width.
     * @return the display width in pixels.
     */
    public static int displayWidth(final Context context) {
        Utils.assertRunningOnMainThread();

        // The display is cached only here and in displayHeight, and densityBucket is set as a side
        // effect of resolving it.
        if (display == null) {
            display = resolveDisplay(context);
        }

        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int displayHeight(final Context context) {
        Utils.assertRunningOnMainThread();

        if (display == null) {
            display = resolveDisplay(context);
        }

        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    private static Display resolveDisplay(final Context context) {
        // Density above 1 counts as "high", so a 1.5 device is high and a 1.0 device is low; there
        // are only two buckets.
        final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        if (scale > 1) {
            densityBucket = HIGH_DENSITY;
        } else {
            densityBucket = LOW_DENSITY;
        }
        // The display comes from the DraraTixHelper context, not from the context argument, which is
        // used only to read the density.
        return ((WindowManager) DraraTixHelper.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Converts device-independent pixels (dp) to pixels (px).
     * 
     * @param pixels the dp value to convert.
     * @param context the context used by getResources() to acquire DisplayMetrics.
     * @return the converted value.
     */
    public static int convertDpToPixel(final int pixels, final Context context) {
        Utils.assertRunningOnMainThread();
        final Resources r = context.getResources();
        // The float result is truncated, not rounded: 10 dp at density 1.5 gives 15, and 3 dp at
        // 1.33 gives 3.99, which becomes 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, r.getDisplayMetrics());
    }
    
    public static float convertPixelsToDp(final int pixels, final Context context) {
        Resources r = context.getResources();
        // Integer pixels divided by a float density gives a float, so 15 px at density 1.5 is 10.0
        // dp with no truncation.
        return pixels / r.getDisplayMetrics().density;
    }

    /**
     * Pushes the offer to the offer presentation activity.
     * 
     * @param activity to launch the offer presentation activity.
     * @param constructedOffer the offer to push.
     * @param isSkipRequiredInfoEnabled when true, skip any required info and show ad.
     */
    public static void handleTransition(final Activity activity, final Offer constructedOffer, final boolean isSkipRequiredInfoEnabled) {
        Utils.assertRunningOnMainThread();
        
        // Every branch below assigns the intent, so setFlags never runs on null.
        Intent intent = null;
        Offer offer = constructedOffer;
        OffersAvailableResponse offersAvailableResponse = null;

        // With no offer passed in, the first of the current offers is used. The
        // required-information check below applies only on this path, because
        // offersAvailableResponse stays null when an offer is supplied.
        if (offer == null) {
            offersAvailableResponse = DependencyHolder.getInstance().getDraraTixOfferHolder().getCurrentOffers();

            if ((offersAvailableResponse != null) && (offersAvailableResponse.getOffersAvailable() != null)) {
                final List<Offer> offers = offersAvailableResponse.getOffersAvailable();

                if (offers.size() > 0) {
                    offer = offers.get(0);
                }
            }
        }
        
        // Required information takes priority over showing an offer unless the caller asks to skip
        // it.
        if ((offersAvailableResponse != null) && offersAvailableResponse.hasRequiredInformation() && !isSkipRequiredInfoEnabled) {
            intent = new Intent(activity, DraraTixRequiredInformationActivity.class);
            offersAvailableResponse.logRequiredInformation();
        } else if (offer != null) {
            Utils.assertRunningOnMainThread();
            // The offer screen reads the offer back using this exact extra key, so the string must
            // not change.
            intent = new Intent(activity, DraraTixOfferViewerActivity.class).putExtra("&%&hyprmx_offerkey()*", offer);
        } else {
            intent = new Intent(activity, DraraTixNoOffersActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 17 is what an onActivityResult handler would see for every screen launched
        // here.
        activity.startActivityForResult(intent, 17);
    }

    /**
     * Display a long toast message on the screen.
     * 
     * @param activity to display the toast.
     * @param problem to display.
     */
    public static void showProblemToast(final Context activity, final String problem) {
        Utils.assertRunningOnMainThread();
        Toast.makeText(activity, problem, Toast.LENGTH_LONG).show();
    }

    /**
     * Access a color code that has been parsed and given an alpha using the hex value of alpha.
     * 
     * @param alpha to apply on values.
     * @param rgb to apply on values.
     * @return the color code.
     */
    public static int getColor(final float alpha, final String rgb) {
        Utils.assertRunningOnMainThread();
        // alpha is expected in 0..1, so 0.5 gives (int)127.5 = 127 = "7f" and 0.02 gives 5, which
        // is padded to "05". rgb must be six hex digits without '#'.
        String alphaHex = Integer.toHexString((int) (alpha * 255.0f));
        if (alphaHex.length() < 2) {
            /* The alpha channel needs two hex digits. */
            alphaHex = "0" + alphaHex;
        }
        // Produces "#AARRGGBB", for example alpha 1.0 with "ff0000" gives "#ffff0000".
        return Color.parseColor('#' + alphaHex + rgb);
    }
    
    /**
     * Chooses the image that best fits within the provided dimensions, preferring images of the device's
     * density, then low density images on a high density device, then any other image.
     * 
     * @param images the images to choose from
     * @param sizeConstraint the size which we best match.
     * @param backgroundLoadingListener the listener for updating the views on load.
     * @return the image that best matches the value size.
     */
    public static Image fetchAppropriateImageForSize(final List<ImageWrapper> images, final SizeConstraint sizeConstraint, final ImageCacheManager.OnImageLoadedListener backgroundLoadingListener) {
        Utils.assertRunningOnMainThread();

        DraraTixLog.v("Selecting Image For Size: " + sizeConstraint.width + "," + sizeConstraint.height);
        DraraTixLog.v("Images: " + images);

        /* Test if ImageCache manager exists, if not we can not fetch the image to display it */
        if (ImageCacheManager.getInstance() == null) {
            return null;
        }

        /* Cached to reduce number of API method calls. */
        final int width = sizeConstraint.width;
        final int height = sizeConstraint.height;

        Image selectedImage = null;
        Image possibleBackupImage = null;
        Image highestProspectiveSize = null;

        /* Optimize case of only one image present */
        if (images.size() == 1) {
            DraraTixLog.v("Only one image, use that");
            selectedImage = images.get(0).getImage();
        } else {
            double correctDifference = Double.MAX_VALUE;
            double backupDifference = Double.MAX_VALUE;
            double highestSizeDifference = Double.MAX_VALUE;

            /* Keeps the image with the smallest non-negative difference for each density category. */
            for (final ImageWrapper wrappedImage : images) {
                final Image image = wrappedImage.getImage();

                double difference;

                // Integer.MAX_VALUE in a dimension means it is unconstrained. Difference is the
                // leftover space in the constrained dimension and is negative when the image is
                // larger.
                if (width == Integer.MAX_VALUE && height != Integer.MAX_VALUE) {
                    DraraTixLog.v("Ignoring Width, Height: " + image.getHeight() + " size: " + height);
                    difference = height - image.getHeight();
                }  else if (height == Integer.MAX_VALUE && width != Integer.MAX_VALUE) {
                    DraraTixLog.v("Ignoring height. Width: " + image.getWidth() + " size: " + width);
                    difference = width - image.getWidth();
                } else if (height == Integer.MAX_VALUE && width == Integer.MAX_VALUE) {
                    DraraTixLog.v("Using widht and height. " + image.getWidth() + "," + image.getHeight() + " size: " + width + "," + height);
                    difference = (height - (double) image.getHeight()) + (width - (double) image.getWidth());
                } else {
                    DraraTixLog.v("Using widht and height. " + image.getWidth() + "," + image.getHeight() + " size: " + width + "," + height);
                    final double height_difference = height - (double) image.getHeight();
                    final double width_difference = width - (double) image.getWidth();
                    // This penalises aspect mismatch. With a 200x100 constraint (ratio 0.5), a
                    // 100x60 image has delta |0.5*100-60| = 10 and total 100+40+10 = 150.
                    final double constrain_ratio = ((double) height / (double) width);
                    final double aspect_ratio_delta = Math.abs((constrain_ratio * image.getWidth()) - image.getHeight());

                    if (height_difference < 0 || width_difference < 0) {
                        // Any negative difference is skipped by the ">= 0" checks below, so images
                        // that overflow are never chosen from the loop.
                        difference = -1; // The image does not fit.
                    } else {
                        difference = height_difference + width_difference + aspect_ratio_delta;
                    }
                }

                DraraTixLog.v("Difference: " + difference);
                DraraTixLog.v("Scale: " + image.getScale());
                DraraTixLog.v("Image Density: " + image.getDensity());
                DraraTixLog.v("Device Density: " + densityBucket);

                // The "<=" means that on a tie the later image in the list wins.
                if (image.getDensity().equals(densityBucket)) {
                    if (difference <= correctDifference && difference >= 0) {
                        correctDifference = difference;
                        DraraTixLog.v("Difference is better than current difference.");
                        DraraTixLog.v("Selecting");
                        selectedImage = image;
                    }
                } else if (image.getDensity().equals(LOW_DENSITY) && densityBucket.equals(HIGH_DENSITY)) {
                    /* Low density image on a high density device: kept as a backup. */
                    if (difference <= backupDifference && difference >= 0) {
                        backupDifference = difference;
                        DraraTixLog.v("Backup");
                        possibleBackupImage = image;
                    }
                } else {
                    if (difference <= highestSizeDifference && difference >= 0) {
                        highestSizeDifference = difference;
                        DraraTixLog.v("High Scale Backup");
                        highestProspectiveSize = image;
                    }
                }
            }

            DraraTixLog.v("Image: " + selectedImage);

            // Order of preference is an exact density match, then a low density image on a high
            // density device, then anything else that fits.
            if (selectedImage == null && possibleBackupImage != null) {
                /* If we couldn't find an exact match we revert to a lower quality image. */
                DraraTixLog.v("Using Backup Image");
                selectedImage = possibleBackupImage;
            }

            if (selectedImage == null) {
                selectedImage = highestProspectiveSize;
            }
        }

        // The image is returned right away while the bitmap loads asynchronously; the listener is
        // told when it is ready or cached.
        if (selectedImage != null) {
            /* Fetch the image in the background and notify the listener. */
            DraraTixLog.v("Size: " + selectedImage.getWidth() + " , " + selectedImage.getHeight());
            ImageCacheManager.getInstance().fetchAndNotify(selectedImage.getUrl(),
                    backgroundLoadingListener, selectedImage);

        } else if (backgroundLoadingListener != null) {
            // With no usable image, failure is reported with null path and token.
            backgroundLoadingListener.onLoadFailure(null, null);
        }

        return selectedImage;
    }
    
    /**
     * Create a sprite sheet drawable if possible.
     * 
     * @param image used to obtain coordinates for the sprite to display.
     * @param index the index to start at in the sprite.
     * @param parentBitmap the bitmap the sprite exists in
     * @return the drawable, null if one cannot be created.
     */
    public static Drawable createSpriteSheetDrawable(Image image, int index, Bitmap parentBitmap) {
        Utils.assertRunningOnMainThread();
        
        final boolean isTiled = image.isTiled();
        
        // A scale of 0 or less, or a missing bitmap, yields null without reporting an error.
        if (parentBitmap != null && image.getScale() > 0f) {
            // Sprite bounds are origin plus scaled size, clamped to the bitmap. For example, y=10,
            // height 50, scale 2 gives 110, which is clamped to 100 on a 100-pixel-high bitmap, so
            // height becomes 90.
            int yHeightWithScale = image.getY() + (int) (image.getHeight() * image.getScale());
            int xWidthWithScale = image.getX() + (int) (image.getWidth() * image.getScale());
            if(parentBitmap.getHeight() < yHeightWithScale) {
                DraraTixLog.w("Specified height is greater than the image height.");
                yHeightWithScale = parentBitmap.getHeight();
            }
            if(parentBitmap.getWidth() < xWidthWithScale) {
                DraraTixLog.w("Specified width is greater than the image width.");
                xWidthWithScale = parentBitmap.getWidth();
            }
            final int width = xWidthWithScale - image.getX();
            final int height = yHeightWithScale - image.getY();
            // The width or height is zero or less when the origin lies at or beyond the bitmap
            // edge.
            if (width > 0 && height > 0) {
                try {
                    return new DraraTixSpriteSheetDrawable(parentBitmap, image.getX(), image.getY(), width, height, index, isTiled);
                } catch (IllegalArgumentException e) {
                    DependencyHolder.getInstance().getApiHelper().sendClientError(DraraTixErrorType.HYPRErrorTypeMissingImageParameterError, "Error getting valid Drawable to display. Width: " + width + " Height: " + height, 2);
                }
            } else {
                DependencyHolder.getInstance().getApiHelper().sendClientError(DraraTixErrorType.HYPRErrorTypeMissingImageParameterError, "Error getting valid Drawable to display. Width: " + width + " Height: " + height, 2);
            }
        }
        return null;
    }

    /**
     * Create a statelist drawable from the cached image, tinted gray when pressed
     * and white otherwise.
     * 
     * @param image to be used as the background for this button,
     * @return the statelist drawable.
     */
    public static Drawable createColorOverlayStatelistDrawableForSize(Image image) {
        Utils.assertRunningOnMainThread();
        
        final StateListDrawable states = new StateListDrawable();
        // If the bitmap is not cached, an empty StateListDrawable is returned rather than null.
        if (ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl()) != null) {
            states.addState(new int[] {
                android.R.attr.state_pressed
            }, createStretchableDrawable(image, Color.GRAY));
            // WILD_CARD matches any state, so it must be added after the pressed state or pressed
            // would never be used.
            states.addState(StateSet.WILD_CARD, createStretchableDrawable(image, Color.WHITE));
        }
        return states;
    }
    
    /**
     * Preload the images for any view that isn't just going to run a request and check the cache first. This one method will preload only those images for the appropriate view screen.
     * 
     * @param offersAvailableResponse response to parse and preload images for.
     */
    public static void preloadRequiredImages(final OffersAvailableResponse offersAvailableResponse) {
        Utils.assertRunningOnMainThread();
        if (offersAvailableResponse != null) {
            // Required information takes precedence; the no-offers images are preloaded only when
            // there is no required information and no offers. Otherwise nothing is preloaded.
            if (offersAvailableResponse.getRequiredInformation() != null && offersAvailableResponse.getRequiredInformation().size() > 0) {
                DraraTixRequiredInformationActivity.preloadRequiredImages(offersAvailableResponse, DraraTixHelper.getContext());
            } else if (offersAvailableResponse.getOffersAvailable() == null || offersAvailableResponse.getOffersAvailable().size() <= 0) {
                DraraTixNoOffersActivity.preloadRequiredImages(offersAvailableResponse, DraraTixHelper.getContext());
            }
        }
    }
    
    private static Drawable createStretchableDrawable(Image image, int coloringColor) {
        Utils.assertRunningOnMainThread();
        
        final Bitmap parentBitmap = ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl());
        if (parentBitmap != null) {
            // The argument order passes scaled height before scaled width at positions 3 and 4.
            return new DraraTixStretchableSpriteSheetDrawable(parentBitmap, 0, 0, (int) (image.getHeight() * image.getScale()), (int) (image.getWidth() * image.getScale()), coloringColor);
        }
        return null;
    }
}
