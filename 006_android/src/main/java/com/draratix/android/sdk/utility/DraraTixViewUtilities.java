/*
 * Screen-measurement, unit-conversion, navigation, color and image helpers used by the SDK's UI
 * code on the main thread. displayWidth and displayHeight cache a Display in a static field, and
 * the first of them to run also sets the static density bucket that fetchAppropriateImageForSize
 * compares with each image's density. When given more than one image, that method relies on the
 * bucket, so one of the size methods must have run before it. A chosen image is fetched through
 * ImageCacheManager, which reports to a listener; the drawable builders then cut a region out of
 * the cached sprite-sheet bitmap using the image's x, y, width, height and scale.
 */
package com.draratix.android.sdk.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.ImageWrapper;
import com.draratix.android.sdk.api.data.NoOffer;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.graphics.DraraTixSpriteSheetDrawable;
import com.draratix.android.sdk.graphics.DraraTixStretchableSpriteSheetDrawable;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Utilities for working with views.
 */
public class DraraTixViewUtilities {

    /**
     * Density bucket names; they are compared with each Image's density string when choosing among
     * images.
     */
    public static final String HIGH_DENSITY = "high";
    public static final String LOW_DENSITY = "low";

    /**
     * Set on the first size query and never cleared, so later calls reuse it whatever context they
     * pass.
     */
    private static Display display;
    /**
     * Null until initDisplay runs; then HIGH_DENSITY for a density above 1, otherwise LOW_DENSITY.
     */
    private static String densityBucket;

    private DraraTixViewUtilities() {

        throw new AssertionError("No Instances.");
    }

    public static int displayWidth(final Context context) {

        // The static display and density bucket are read and written without locking; this check
        // keeps that access on the main thread.
        Utils.assertRunningOnMainThread();

        if (display == null) {
            display = initDisplay(context);
        }

        final Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int displayHeight(final Context context) {

        Utils.assertRunningOnMainThread();

        if (display == null) {
            display = initDisplay(context);
        }

        final Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    private static Display initDisplay(final Context context) {

        final float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Strictly greater than 1, so a density of exactly 1.0 counts as low and 1.5 counts as
        // high.
        if (density > 1) {
            densityBucket = HIGH_DENSITY;
        }
        else {
            densityBucket = LOW_DENSITY;
        }

        // The display is taken from DraraTixHelper's context, not the argument, which only supplies
        // density. It is cached in a static on first use, so later contexts never change it.
        return ((WindowManager) DraraTixHelper.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Convert a dip integer to pixels.
     * @param dipValue density independent pixels value
     * @param context any Android Context
     * @return pixels value for density
     */
    public static int convertDpToPixel(final int dipValue, final Context context) {

        Utils.assertRunningOnMainThread();

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // applyDimension multiplies by the display density and the cast truncates: 10 dp at
        // density 1.5 gives 15, and 3 dp at 1.75 gives 5.25, returned as 5.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public static float convertPixelsToDp(final int pixelValue, final Context context) {

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Float division with no rounding, so 15 px at density 1.5 gives 10.0.
        return pixelValue / metrics.density;
    }

    /**
     * Opens one of three activities with a fixed request code, so results come back to the calling
     * activity's onActivityResult.
     */
    public static void handleTransition(final Activity activity,
                                        final Offer offer, final boolean skipRequiredInformation) {

        Utils.assertRunningOnMainThread();

        Offer offerToDisplay = offer;
        OffersAvailableResponse availableResponse = null;

        // Stored offers are consulted only when no offer is passed in; with a given offer,
        // availableResponse stays null, so the required-information screen cannot be chosen.
        if (offerToDisplay == null) {
            availableResponse = DependencyHolder.getInstance().getDraraTixOfferHolder().getCurrentOffers();
            if (availableResponse != null && availableResponse.offers != null && availableResponse.offers.size() > 0) {
                offerToDisplay = availableResponse.offers.get(0);
            }
        }

        Intent transitionIntent;
        // Priority order: the required-information screen (unless skipped), then the offer viewer
        // for the chosen offer, then the no-offers screen when nothing is available.
        if (availableResponse != null && availableResponse.hasRequiredInformation && !skipRequiredInformation) {
            transitionIntent = new Intent(activity, DraraTixRequiredInformationActivity.class);
            availableResponse.logRequiredInformation();
        }
        else if (offerToDisplay != null) {
            Utils.assertRunningOnMainThread();
            // The extra key must match what DraraTixOfferViewerActivity reads.
            transitionIntent = new Intent(activity, DraraTixOfferViewerActivity.class).putExtra("&%&hyprmx_offerkey()*", offerToDisplay);
        }
        else {
            transitionIntent = new Intent(activity, DraraTixNoOffersActivity.class);
        }

        // If the target activity is already in the task, the activities above it are closed
        // instead of a new instance being stacked on top.
        transitionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Callers match DRARATIX_ACTIVITY_REQUEST_CODE in onActivityResult.
        activity.startActivityForResult(transitionIntent, DraraTixHelper.DRARATIX_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Show a problem toast.
     */
    public static void showProblemToast(final Context context, final String message) {
        Utils.assertRunningOnMainThread();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Creates a color using a percentage and a color string.
     * @param percentage fraction of full opacity, from 0 to 1
     * @param colorCode hex color minus leading "#". e.g. "ff0000"
     * @return parsed color int
     */
    public static int getColor(final float percentage, final String colorCode) {

        Utils.assertRunningOnMainThread();

        // Alpha is 255 times percentage, truncated, in hex. For example, 0.5 gives 127, "7f", so
        // "ff0000" becomes "#7fff0000". Values below 16 are padded to two hex digits.
        final String percentColor = "#" + String.format("%02x", (int)(255 * percentage));
        // percentage must lie in 0 to 1 and colorCode must be six hex digits; otherwise, for
        // example 1.5 giving "17e", parseColor receives a malformed string and throws
        // IllegalArgumentException.
        return Color.parseColor(percentColor + colorCode);
    }

    /**
     * Fetch image best suited for the size requirements.
     * @param images List of images
     * @param sizeConstraints Size constraints to be considered while selecting the image.
     * @param onImageLoadedListener Contains the callback method to be called when the image is loaded.
     * @return Image best suited for size requirements.
     */
    public static Image fetchAppropriateImageForSize(final List<ImageWrapper> images,
                                                     final SizeConstraint sizeConstraints, final ImageCacheManager.OnImageLoadedListener onImageLoadedListener) {

        Utils.assertRunningOnMainThread();
        DraraTixLog.v("Selecting Image For Size: " + sizeConstraints.width + "," + sizeConstraints.height);
        DraraTixLog.v("Images: " + images);

        final ImageCacheManager imageCacheManager = ImageCacheManager.getInstance();
        // Returns without calling the listener, so a caller waiting on onImageLoaded or
        // onLoadFailure gets neither.
        if (imageCacheManager == null) {
            return null;
        }

        Image images_i;
        Image image = null;
        Image backupImage = null;
        Image highDensityBackupImage = null;

        // A single image is used whatever its size or density. An empty list skips the loop,
        // leaves image null and ends in onLoadFailure.
        if (images.size() == 1) {
            DraraTixLog.v("Only one image, use that");
            image = images.get(0).image;
        }
        else {
            // One running minimum per candidate pool: images matching the device density, backups
            // for a high-density device, and backups for a low-density device.
            double minDifference = Double.MAX_VALUE; // no difference
            double minBackupDifference = Double.MAX_VALUE;
            double minHighDensityDifference = Double.MAX_VALUE;
            for (ImageWrapper wrapper : images) {
                images_i = wrapper.image;
                double difference; // Calculate the difference between the given size and the actual size of the image under consideration.
                // Integer.MAX_VALUE marks a dimension as unconstrained. With only the height
                // constrained, a limit of 600 and an image 500 high give 100, and a taller image
                // gives a negative value that is skipped below.
                if (sizeConstraints.width == Integer.MAX_VALUE && sizeConstraints.height != Integer.MAX_VALUE) {
                    DraraTixLog.v("Ignoring Width, Height: " + images_i.height + " size: " + sizeConstraints.height);
                    difference = (sizeConstraints.height - images_i.height);
                }
                else if (sizeConstraints.height == Integer.MAX_VALUE && sizeConstraints.width != Integer.MAX_VALUE) {
                    DraraTixLog.v("Ignoring height. Width: " + images_i.width + " size: " + sizeConstraints.width);
                    difference = (sizeConstraints.width - images_i.width);
                }
                else if (sizeConstraints.height == Integer.MAX_VALUE && sizeConstraints.width == Integer.MAX_VALUE) {
                    DraraTixLog.v("Using widht and height. " + images_i.width + "," + images_i.height + " size: " + sizeConstraints.width + "," + sizeConstraints.height);
                    // Both dimensions are unconstrained, so each difference is close to twice
                    // Integer.MAX_VALUE minus the image size, and the smallest difference belongs
                    // to the image with the largest width plus height. The double arithmetic
                    // avoids int overflow.
                    difference = ((double) sizeConstraints.height - images_i.height) + ((double) sizeConstraints.width - images_i.width);
                }
                else {
                    DraraTixLog.v("Using widht and height. " + images_i.width + "," + images_i.height + " size: " + sizeConstraints.width + "," + sizeConstraints.height);
                    // With both dimensions constrained, an image larger in either dimension gets
                    // -1 and is rejected. For example, a 400x300 limit (width x height) and a
                    // 200x200 image give 100 + 200 + |0.75 * 200 - 200| = 350, while a 400x300
                    // image gives 0.
                    final double widthDifference = (double) sizeConstraints.height - images_i.height;
                    final double heightDifference = (double) sizeConstraints.width - images_i.width;
                    final double aspectRatioDifference = Math.abs(((double)sizeConstraints.height / sizeConstraints.width) * images_i.width - images_i.height);
                    if (widthDifference < 0 || heightDifference < 0) {
                        difference = -1;
                    }
                    else {
                        difference = (widthDifference + heightDifference + aspectRatioDifference);
                    }
                }

                DraraTixLog.v("Difference: " + difference);
                DraraTixLog.v("Scale: " + images_i.getScale());
                DraraTixLog.v("Image Density: " + images_i.density);
                DraraTixLog.v("Device Density: " + densityBucket);
                // Verify the difference obtained is the minimum.
                if (images_i.density.equals(densityBucket)) {
                    if (difference > minDifference || difference < 0) {
                        continue;
                    }
                    DraraTixLog.v("Difference is better than current difference.");
                    minDifference = difference;
                    image = images_i;
                    DraraTixLog.v("Selecting");
                }
                else if (densityBucket.equals(HIGH_DENSITY)) {
                    if (difference > minBackupDifference || difference < 0) {
                        continue;
                    }
                    DraraTixLog.v("Backup");
                    minBackupDifference = difference;
                    backupImage = images_i;
                }
                else {
                    if (difference > minHighDensityDifference || difference < 0) {
                        continue;
                    }
                    DraraTixLog.v("High Scale Backup");
                    minHighDensityDifference = difference;
                    highDensityBackupImage = images_i;
                }
            }
            // Backup image will only be picked if no image matched the device density.
            DraraTixLog.v("Image: " + image);
            // Fallback order: the best density match, then the high-device backup, then the
            // low-device backup; image stays null only if every candidate was rejected.
            if (image == null && backupImage != null) {
                DraraTixLog.v("Using Backup Image");
                image = backupImage;
            }

            if (image == null) {
                image = highDensityBackupImage;
            }
        }

        if (image != null) {
            DraraTixLog.v("Size: " + image.width + " , " + image.height);
            // The same Image is passed along with its url so the listener can tell which image was
            // loaded.
            imageCacheManager.fetchAndNotify(image.url, onImageLoadedListener, image);
        }
        else if (onImageLoadedListener != null) {
            onImageLoadedListener.onLoadFailure(null, null);
        }

        return image;
    }

    /**
     * Note: The origin is at the top left corner of the View
     **/
    public static Drawable createSpriteSheetDrawable(final Image image,
                                                     final int stretchedColor, final Bitmap spriteSheet) {

        Utils.assertRunningOnMainThread();
        // A tiled image is passed to the drawable as scalable.
        final boolean scalable = image.isTiled();
        // No bitmap or a scale of zero or less returns null without reporting a client error.
        if (spriteSheet != null && image.getScale() > 0) {
            // Region edges in sheet pixels from the top-left origin: x 10, y 20, width 50, height
            // 40 at scale 2 give right 110 and bottom 100; on a sheet 100 wide, right is clamped
            // to 100, leaving spriteWidth 90.
            int bottom = image.y + (int)(image.height * image.getScale());
            int right = image.x + (int)(image.width * image.getScale());

            int spriteWidth;
            int spriteHeight;
            if (bottom > spriteSheet.getHeight()) {
                DraraTixLog.w("Specified height is greater than the image height.");
                bottom = spriteSheet.getHeight();
            }
            if (right > spriteSheet.getWidth()) {
                DraraTixLog.w("Specified width is greater than the image width.");
                right = spriteSheet.getWidth();
            }
            spriteWidth = right - image.x;
            spriteHeight = bottom - image.y;
            // An empty or negative region, such as an x beyond the sheet's width, is reported as a
            // client error and yields null, as does a region the drawable's constructor rejects.
            if (spriteWidth > 0 && spriteHeight > 0) {
                try {
                    return new DraraTixSpriteSheetDrawable(spriteSheet, image.x, image.y, spriteWidth, spriteHeight, stretchedColor, scalable);
                }
                catch (IllegalArgumentException e) {
                    sendMissingImageParametersError(spriteWidth, spriteHeight);
                    return null;
                }
            }
            else {
                sendMissingImageParametersError(spriteWidth, spriteHeight);
            }
        }
        return null;
    }

    private static void sendMissingImageParametersError(final int spriteWidth, final int spriteHeight) {
        DependencyHolder.getInstance().getApiHelper().sendClientError(DraraTixErrorType.HYPRErrorTypeMissingImageParameterError,
                "Error getting valid Drawable to display. Width: " + spriteWidth + " Height: " + spriteHeight, 2);
    }

    /**
     * Note: The origin is at the top left corner of the View
     **/
    public static Drawable createColorOverlayStatelistDrawableForSize(final Image image) throws FileNotFoundException {

        Utils.assertRunningOnMainThread();

        // Returned even when the bitmap is not cached, in which case it has no states and draws
        // nothing.
        final StateListDrawable stateListDrawable = new StateListDrawable();

        final ImageCacheManager imageCache = ImageCacheManager.getInstance();
        final Bitmap spriteSheet = imageCache.getBitmapFromCache(image.url);
        if (spriteSheet != null) {
            // The pressed state is added before the wildcard because StateListDrawable uses the
            // first entry that matches; with the wildcard first, gray would never show.
            stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, createStretchedDrawable(image, Color.GRAY));
            stateListDrawable.addState(StateSet.WILD_CARD, createStretchedDrawable(image, Color.WHITE));
        }

        return stateListDrawable;
    }

    /**
     * Preload first level of images that need to be shown to the user.
     */
    public static void preloadRequiredImages(final OffersAvailableResponse mostRecentOffer) {

        Utils.assertRunningOnMainThread();

        if (mostRecentOffer != null) {
            // Required information takes precedence: its images are preloaded instead of any
            // no-offer background. When offers exist and no required information is present,
            // nothing is preloaded here.
            if (mostRecentOffer.requiredInformation != null && mostRecentOffer.requiredInformation.size() > 0) {
                DraraTixRequiredInformationActivity.preloadRequiredImages(
                        mostRecentOffer, DraraTixHelper.getContext());
            }
            else if (mostRecentOffer.offers == null || mostRecentOffer.offers.size() <= 0) {
                final Context context = DraraTixHelper.getContext();
                Utils.assertRunningOnMainThread();
                final int width = displayWidth(context);
                final int height = displayHeight(context);
                if (mostRecentOffer.uiComponents != null && mostRecentOffer.uiComponents.noOffer != null
                        && mostRecentOffer.uiComponents.noOffer.backgroundImage != null) {
                    final NoOffer noOffer = mostRecentOffer.uiComponents.noOffer;
                    // Each lookup caches the image it selects; with a null listener, a failed
                    // selection is not reported.
                    fetchAppropriateImageForSize(noOffer.backgroundImage, SizeConstraint.forWidth(width), null);
                    fetchAppropriateImageForSize(noOffer.backgroundImage, SizeConstraint.forWidth(height), null);
                }
            }
        }
    }

    /**
     * Note: The origin is at the top left corner of the View
     **/
    private static Drawable createStretchedDrawable(final Image image,
                                                    final int stretchedColor) throws FileNotFoundException {

        Utils.assertRunningOnMainThread();

        final ImageCacheManager imageCache = ImageCacheManager.getInstance();
        // Reads the bitmap from the cache itself, so it returns null whenever the url is not
        // cached, and StateListDrawable then receives that null for the state.
        final Bitmap spriteSheet = imageCache.getBitmapFromCache(image.url);
        if (spriteSheet != null) {
            // The region is (x, y, width, height), as createSpriteSheetDrawable cuts it above.
            return new DraraTixStretchableSpriteSheetDrawable(spriteSheet, image.x, image.y,
                    (int) (image.width * image.getScale()),
                    (int) (image.height * image.getScale()), stretchedColor);
        }
        else {
            return null;
        }
    }

}
