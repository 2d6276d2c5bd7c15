/*
 * Helps views size themselves and pick artwork. It reads screen size and density, converts between
 * dp and pixels, parses color and alignment strings, chooses the best-fitting image from a set,
 * and crops it out of a sprite-sheet bitmap. The first call to displayWidth or displayHeight
 * caches the default Display and records whether the density is "high" or "low".
 * fetchAppropriateImageForSize reads that density whenever it has more than one candidate, so one
 * of those two calls must come first. Most public methods assert that they run on the main thread.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.ImageWrapper;
import com.draratix.android.sdk.core.DependencyHolder;
import com.draratix.android.sdk.graphics.DraraTixSpriteSheetDrawable;

import java.util.List;

/**
 * Utility class containing a variety of helper methods related to views.
 */
public class DraraTixViewUtilities {

    /**
     * Default Display, loaded on first use by displayWidth or displayHeight and then reused; each
     * size query still reads the current size from it.
     */
    private static Display display;
    /**
     * Either "high" (density above 1.0) or "low", set only by loadDisplay; null until the display
     * has been loaded.
     */
    private static String deviceDensity;

    // Don't instantiate this class
    private DraraTixViewUtilities() { throw new AssertionError("No Instances."); }

    /**
     * Returns the current display width in pixels, loading and caching the Display and device
     * density on the first call.
     */
    public static int displayWidth(Context applicationContext) {
        Utils.assertRunningOnMainThread();

        if (display == null) {
            display = loadDisplay(applicationContext);
        }

        final Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    public static int displayHeight(Context applicationContext) {
        Utils.assertRunningOnMainThread();

        if (display == null) {
            display = loadDisplay(applicationContext);
        }

        final Point size = new Point();
        display.getSize(size);

        return size.y;
    }

    /**
     * Records the device density and returns the default display.
     * loadDisplay should NEVER be called directly, access calculations via
     * displayWidth() and displayHeight()
     */
    private static Display loadDisplay(Context applicationContext) {
        // Density is read from the passed context, while the Display comes from the app context
        // held by DependencyHolder; a density of exactly 1.0 counts as "low", 1.5 or 2.0 as
        // "high".
        float density = applicationContext.getApplicationContext().getResources().getDisplayMetrics().density;
        if (density > 1.0) {
            deviceDensity = "high";
        } else  {
            deviceDensity = "low";
        }

        return ((WindowManager) DependencyHolder.INSTANCE.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Multiplies dp by the display density and truncates toward zero: 10 dp at density 2.625 gives
     * 26.25, returned as 26.
     */
    public static int convertDpToPixel(int dp, Context applicationContext) {
        Utils.assertRunningOnMainThread();
        final Resources r = applicationContext.getResources();

        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int)px;
    }

    /**
     * Inverse of convertDpToPixel, without truncation: 300 px at density 3.0 gives 100.0 dp;
     * unlike the other conversion it does not assert the main thread.
     */
    public static float convertPixelsToDp(int px, Context appContext) {
        final Resources r = appContext.getResources();
        final float screenDensity = r.getDisplayMetrics().density;
        return px / screenDensity;
    }

    public static void showProblemToast(final Context context, final String message) {
        Utils.assertRunningOnMainThread();

        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Return the Color given by the String
     * @param colorString : Hex color String ("AARRGGBB" or "RRGGBB")
     */
    public static int getColor(final float alpha, final String colorString) {
        Utils.assertRunningOnMainThread();

        // Stays 0, fully transparent black, when neither parse attempt succeeds.
        int color = 0;
        try {
            color = Color.parseColor("#" + colorString);
            // A six-digit string parses as opaque, so the alpha argument is applied here: "FF0000"
            // with alpha 0.5 becomes argb(127, 255, 0, 0); an eight-digit string keeps its own
            // alpha and the argument is ignored.
            if (colorString.length() == 6) {
                color = Color.argb((int) (255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
            }
        } catch (final IllegalArgumentException exception) {
            // Reached only when the plain hex parse throws; the alpha is prefixed in hex and the
            // string parsed again, so alpha 1.0 adds "ff". If that also fails, the error is only
            // logged.
            try {
                // Parse Alpha channel
                int alphaFixed = (int) (255 * alpha);
                final String alphaHex = Integer.toHexString(alphaFixed);
                color = Color.parseColor("#" + alphaHex + colorString);
            } catch (final IllegalArgumentException e) {
                DraraTixLog.d(e.getMessage());
            }
        }

        return color;
    }

    /**
     * Picks one image for the requested size and asks the cache manager to fetch it, with results
     * reported to the listener. A single candidate is used without comparison; an empty list ends
     * in onLoadFailure(null, null) when a listener is given.
     */
    public static void fetchAppropriateImageForSize(final List<ImageWrapper> images,
                                                    final SizeConstraint size,
                                                    final ImageCacheManager.OnImageLoadedListener listener,
                                                    final ImageCacheManager imageCacheManager) {
        Utils.assertRunningOnMainThread();

        DraraTixLog.v("Selecting Image For Size: " + size.width + "," + size.height);
        DraraTixLog.v("Images: " + images);

        Image output = null;
        Image backupImage = null;
        Image highScaleBackupImage = null;

        if (images.size() == 1) {
            DraraTixLog.v("Only one image, use that");
            output = images.get(0).image;
        } else {
            // One running minimum per density bucket, so each bucket keeps its own best match
            // across the loop.
            double currentDiff = Double.MAX_VALUE;
            double currentHighScaleDiff = Double.MAX_VALUE;
            double currentBackupHighScaleDiff = Double.MAX_VALUE;

            for (final ImageWrapper imageWrapper: images) {
                final Image potentialImage = imageWrapper.image;
                double difference;
                // Integer.MAX_VALUE in a dimension means that dimension is unconstrained, so only
                // the other one is compared; an image larger than it gives a negative difference
                // and is passed over below.
                if (size.width == Integer.MAX_VALUE && size.height != Integer.MAX_VALUE) {
                    DraraTixLog.v("Ignoring Width, Height: " + potentialImage.height + " size: " + size.height);
                    difference = size.height - potentialImage.height;
                } else if (size.height == Integer.MAX_VALUE && size.width != Integer.MAX_VALUE) {
                    DraraTixLog.v("Ignoring height. Width: " + potentialImage.width + " size: " + size.width);
                    difference = size.width - potentialImage.width;
                } else if (size.height == Integer.MAX_VALUE && size.width == Integer.MAX_VALUE) {
                    DraraTixLog.v("Using widht and height. " + potentialImage.width + "," + potentialImage.height +
                            " size: " + size.width + "," + size.height);
                    // Both gaps are summed in double so that two near-MAX_VALUE terms cannot
                    // overflow int; the smallest sum belongs to the largest image.
                    difference = ((double) size.height - potentialImage.height) + ((double) size.width - potentialImage.width);
                } else {
                    DraraTixLog.v("Using widht and height. " + potentialImage.width + "," + potentialImage.height +
                            " size: " + size.width + "," + size.height);
                    // Example for a 100x50 request: an 80x40 image scores 10 + 20 + |0.5 * 80 -
                    // 40| = 30, a 90x30 image scores 20 + 10 + |45 - 30| = 45, so 80x40 wins; the
                    // last term penalises a different aspect ratio.
                    double diffY = (double) size.height - potentialImage.height;
                    double diffX = (double) size.width - potentialImage.width;
                    double ratioDifference = Math.abs((((double)size.height / (double)size.width) * potentialImage.width) - potentialImage.height);

                    // "difference" is used as abstract units for comparison; a negative value marks an image
                    // that is larger than the requested size.
                    if (diffY < 0 || diffX < 0) {
                        difference = -1;
                    } else {
                        difference = (diffY + diffX + ratioDifference);
                    }
                }

                DraraTixLog.v("Difference: " + difference);
                DraraTixLog.v("Scale: " + potentialImage.getScale());
                DraraTixLog.v("Image Density: " + "low");
                DraraTixLog.v("Device Density: " + deviceDensity);

                // Only non-negative differences count, and with <= a later image of equal
                // difference replaces an earlier one; on a "low" device the match becomes output
                // directly, on a "high" device it becomes backupImage.
                if ("low".equals(deviceDensity)) {
                    if (difference <= currentDiff && difference >= 0.0) {
                        currentDiff = difference;
                        DraraTixLog.v("Difference is better than current difference.");
                        DraraTixLog.v("Selecting");
                        output = potentialImage;
                    }
                } else if (deviceDensity.equals("high")) {
                    if (difference <= currentBackupHighScaleDiff && difference >= 0.0) {
                        DraraTixLog.v("Backup");
                        currentBackupHighScaleDiff = difference;
                        backupImage = potentialImage;
                    }
                } else {
                    if (difference <= currentHighScaleDiff && difference >= 0.0) {
                        DraraTixLog.v("High Scale Backup");
                        currentHighScaleDiff = difference;
                        highScaleBackupImage = potentialImage;
                    }
                }
            }
            DraraTixLog.v("Image: " + output);
            // Fallback order is the low-density pick, then the high-density backup, then the third
            // bucket; output stays null if no image had a non-negative difference.
            if (output == null && backupImage != null) {
                DraraTixLog.v("Using Backup Image");
                output = backupImage;
            }

            if (output == null) {
                output = highScaleBackupImage;
            }
        }

        // Passes the image's URL and the Image itself to the cache manager; without a match, the
        // listener, if any, receives a failure with null arguments.
        if (output != null) {
            DraraTixLog.v("Size: " + output.width + " , " + output.height);
            imageCacheManager.fetchAndNotify(output.url, listener, output);
        } else if(listener != null) {
            listener.onLoadFailure(null, null);
        }
    }

    /**
     * Cuts the region described by the Image out of a sprite-sheet bitmap and wraps it in a
     * DraraTixSpriteSheetDrawable. Returns null when the bitmap is null, the scale is not
     * positive, the clamped region is empty, or the drawable constructor rejects its arguments;
     * the last two cases are also sent as a client error.
     */
    @Nullable
    public static Drawable createSpriteSheetDrawable(Image image, int spriteSheetBackgroundColor, Bitmap bitmap) {
        Utils.assertRunningOnMainThread();

        Drawable returnValue = null;
        boolean tiled = image.tiled;

        if (bitmap != null) {
            if (image.getScale() > 0) {
                // The region starts at (x, y) and spans the logical size times the scale,
                // truncated: x 10, width 50 and scale 2 give endX 110.
                int endY = image.y + (int) (image.height * image.getScale());
                int endX = image.x + (int) (image.width * image.getScale());

                // Clamping keeps the region inside the bitmap: with a bitmap 100 wide, endX 110
                // becomes 100, so dx is 90.
                if (endY > bitmap.getHeight()) {
                    endY = bitmap.getHeight();
                    DraraTixLog.w("Specified height is greater than the image height.");
                }
                if (endX > bitmap.getWidth()) {
                    endX = bitmap.getWidth();
                    DraraTixLog.w("Specified width is greater than the image width.");
                }

                final int dx = endX - image.x;
                final int dy = endY - image.y;

                // A start at or beyond the bitmap edge leaves dx or dy at zero or below, which is
                // reported instead of being built.
                if (dx > 0 && dy > 0) {
                    try {
                        returnValue = new DraraTixSpriteSheetDrawable(
                                bitmap,
                                image.x,
                                image.y,
                                dx,
                                dy,
                                spriteSheetBackgroundColor,
                                tiled);
                    } catch (final IllegalArgumentException exception) {
                        final String msg = "Error getting valid Drawable to display. Width: " + dx + " Height: " + dy;
                        DependencyHolder.INSTANCE.getClientErrorController().sendClientError(
                                DraraTixErrorType.HYPRErrorTypeMissingImageParameterError,
                                msg,
                                2);
                    }
                } else {
                    final String msg = "Error getting valid Drawable to display. Width: " + dx + " Height: " + dy;
                    DependencyHolder.INSTANCE.getClientErrorController().sendClientError(
                            DraraTixErrorType.HYPRErrorTypeMissingImageParameterError,
                            msg,
                            2);
                }
            }
        }

        return returnValue;
    }

    /**
     * Parses a hex color written with alpha last and no leading '#'; other lengths go straight to
     * Color.parseColor, which throws IllegalArgumentException if it cannot read them.
     */
    public static int parseColor(@NonNull String s) {
        if (s.length() == 8) {
            // Move the trailing alpha channel of "rrggbbaa" to the front to match Android's "aarrggbb"
            s = s.substring(6) + s.substring(0, 6);
        }
        // For "11223380" the string has become "80112233", giving alpha 0x80 with red 0x11, green
        // 0x22, blue 0x33.
        return Color.parseColor('#' + s);
    }

    /**
     * Maps "left", "right" and "center" to View text alignment constants; any other value falls
     * back to text start, the same as "left".
     */
    public static int parseTextAlignment(final String alignment) {
        switch (alignment) {
            case "left":
                return View.TEXT_ALIGNMENT_TEXT_START;
            case "right":
                return View.TEXT_ALIGNMENT_TEXT_END;
            case "center":
                return View.TEXT_ALIGNMENT_CENTER;
            default:
                return View.TEXT_ALIGNMENT_TEXT_START;
        }
    }

}
