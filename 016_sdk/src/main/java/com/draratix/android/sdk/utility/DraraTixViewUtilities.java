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

import java.util.Iterator;
import java.util.List;

/**
 * This class is intended to hold all the methods used to aid and configure
 * view code.
 */
public class DraraTixViewUtilities {
    
    /** Name of the extra for the &quot;is tv&quot; state */
    public static final String IS_TV = "is_tv";
    
    /** Density label for displays with a density above 1. */
    public static final String HIGH_DENSITY = "high";
    
    /** Density label for all other displays. */
    public static final String LOW_DENSITY = "low";
    
    private static final Display _display;
    
    private static String _density;
    
    static {
        // Density is read once, when the class loads, so DraraTixHelper.getContext() must already
        // return a context by the first use of this class. A later density change is not picked
        // up. Any density above 1 counts as high.
        DisplayMetrics metrics = DraraTixHelper.getContext().getResources().getDisplayMetrics();
        if (metrics.density > 1) {
            _density = HIGH_DENSITY;
        }
        else {
            _density = LOW_DENSITY;
        }

        // The default display is captured once here and reused by displayWidth() and
        // displayHeight().
        _display = ((WindowManager) DraraTixHelper.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
    
    /** Private constructor. */
    private DraraTixViewUtilities() {
        // Throwing here also blocks creating an instance through reflection, not just through a
        // normal call.
        throw new AssertionError("No Instances.");
    }
    
    /**
     * Accessor method to establish how wide the current display is.
     * @return The width of the display.
     */
    public static int displayWidth() {
        Utils.assertRunningOnMainThread();
 
        Point size = new Point();

        _display.getSize(size);

        return size.x;
    }
    
    /**
     * Accessor method to establish how tall the current display is.
     * @return The height of the display.
     */
    public static int displayHeight() {
        Utils.assertRunningOnMainThread();

        Point size = new Point();

        _display.getSize(size);

        return size.y;
    }
    
    /**
     * Convert DP to pixels using the specified context.
     * @param dp The density-independent pixels to convert to real pixels.
     * @param ctx The context to use for converting.
     * @return The number of pixels that the density-independent pixels represent.
     */
    public static int convertDpToPixel(int dp, Context ctx) {
        Utils.assertRunningOnMainThread();

        Resources resources = ctx.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 pixels.
        return (int) (dp * metrics.density + 0.5f);
    }
    
    /**
     * Starts the Activity for the next screen.
     * @param curActivity The current Activity that is displayed.
     * @param offer The currently shown {@link Offer}.
     * @param isBackPress Indicates whether this was a backPress.
     * @param isTv Value passed on as the "is tv" extra.
     */
    public static void handleTransition(Activity curActivity, 
            Offer offer,
            boolean isBackPress,
            boolean isTv) {
        
        Utils.assertRunningOnMainThread();

        Offer curOffer = null;
        Intent intent;
        OffersAvailableResponse offerResponse = null;

        if (offer == null) {
            offerResponse = DraraTixOfferHolder.getInstance().getCurrentOffers();

            if (offerResponse != null 
                    &&  offerResponse.getOffersAvailable() != null 
                    && offerResponse.getOffersAvailable().size() > 0) {

                curOffer = offerResponse.getOffersAvailable().get(0);
            }
        }
        else {
            curOffer = offer;
        }
                
        // offerResponse is only set when no offer was passed in, so the required information
        // screen is reachable only on that path. It also needs a non back press and isTv to be
        // true.
        if (offerResponse != null 
                && offerResponse.hasRequiredInformation() 
                && !isBackPress
                && isTv) {

            
            intent = new Intent(curActivity, DraraTixRequiredInformationActivity.class);
            
            offerResponse.logRequiredInformation();
        }
        else if (curOffer != null) {
            
            // The "is tv" extra is added only on the offer path, not for the required information
            // or no offers screens.
            intent = intentForOfferActivity(curOffer, curActivity);
            
            intent.putExtra(IS_TV, isTv);
            
        }
        else {
            intent = new Intent(curActivity, DraraTixNoOffersActivity.class);
        }

        // CLEAR_TOP removes activities above an existing instance of the target, which keeps the
        // screens from piling up on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // Every transition uses request code 17, so result handling cannot tell the target screens
        // apart by code.
        curActivity.startActivityForResult(intent, 17);
    }

    /**
     * Displays a Toast message with the specified text.
     * @param context The context to use when creating the Toast.
     * @param message The message to be displayed.
     */
    public static void showProblemToast(Context context, String message) {
        Utils.assertRunningOnMainThread();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Given a hex color string and an opacity value between 0.0 and 1.0, return the color.
     * @param alpha a value between 0.0 and 1.0, where 0.0 is transparent and 1.0 is opaque.
     * @param colorStr A string in hex format, without a leading '#'
     * @return the color int with the specified red, green, and blue values, as well as the specified alpha value.
     */
    public static int getColor(float alpha, String colorStr) {
        Utils.assertRunningOnMainThread();
        
        // alpha is scaled to 0..255 and written as hex, then padded to two digits. For example,
        // 0.5 gives 127, which is "7f", and 0.02 gives 5, padded to "05". The result is
        // "#AARRGGBB", so colorStr must be six hex digits for the alpha prefix to be read as
        // alpha.
        String opacityStr = Integer.toHexString((int) (alpha * 255));    
        if (opacityStr.length() == 1) {
            opacityStr = "0" + opacityStr;
        }

        return Color.parseColor("#" + opacityStr + colorStr);    
    }
    
    /**
     * Given a list of Images selects the appropriate image size.
     * If the specified Image is not cached and passed a not null OnImageLoadedListener
     * the method will call back after fetching the specified Image.</br/></br/>
     * 
     * Uses a best match to determine which Image to use.
     * The current logic is to take the image with the dimensions that
     * most closely match the provided Dimensions and do not potentially
     * go negative.
     * @param imageWrappers The list of Images to evaluate.
     * @param viewDimensions The dimensions to evaluate against.
     * @param listener The OnImageLoadedListener to call back after the Image is fetched.
     * @return The specified Image, null if all Images are negative.
     * @see ImageCacheManager.OnImageLoadedListener
     */
    public static Image fetchAppropriateImageForSize(List<ImageWrapper> imageWrappers, 
            SizeConstraint viewDimensions,
            ImageCacheManager.OnImageLoadedListener listener) {
        
        Utils.assertRunningOnMainThread();

        Image selectedImage = null;
        Image nonPreferredDensityBackupImage = null;
        Image negativeBackupImage = null;

        double bestMatch = Double.MAX_VALUE;
        double backupMatch = Double.MAX_VALUE;
        double negativeBackupMatch = Double.MAX_VALUE;
        double diff = -1;

        DraraTixLog.v("Selecting Image For Size: " + viewDimensions.width + "," + viewDimensions.height);
        DraraTixLog.v("Images: " + imageWrappers);
        
        // When there is no cache manager, this returns null without calling the listener.
        if (ImageCacheManager.getInstance() == null) {
            return null;
        }
        
        // A single image is chosen without any size or density check, even if it is larger than
        // the view.
        if (imageWrappers.size() == 1) {
            
            DraraTixLog.v("Only one image, use that");
            selectedImage = imageWrappers.get(0).getImage();
        }
        else {
            
            Iterator<ImageWrapper> imageWrapperIterator = imageWrappers.iterator();
            
            while (imageWrapperIterator.hasNext()) {
                ImageWrapper imageWrapper = imageWrapperIterator.next();

                Image curImage = imageWrapper.getImage();
                
                // Integer.MAX_VALUE marks a dimension as unconstrained, so only the other
                // dimension is compared. In these one dimension branches a negative diff, meaning
                // an oversized image, is rejected later by the diff >= 0 test.
                if (viewDimensions.width == Integer.MAX_VALUE && viewDimensions.height != Integer.MAX_VALUE) {
                    DraraTixLog.v("Ignoring Width, Height: " + curImage.getHeight() + " size: " + viewDimensions.height);
                    
                    diff = viewDimensions.height - curImage.getHeight();
                }
                else if (viewDimensions.height == Integer.MAX_VALUE && viewDimensions.width != Integer.MAX_VALUE) {
                    DraraTixLog.v("Ignoring height. Width: " + curImage.getWidth() + " size: " + viewDimensions.width);
                    diff = viewDimensions.width - curImage.getWidth();
                }
                else if (viewDimensions.height == Integer.MAX_VALUE && viewDimensions.width == Integer.MAX_VALUE) {
                    DraraTixLog.v("Using widht and height. " + curImage.getWidth() + "," + curImage.getHeight() + 
                        " size: " + viewDimensions.width + "," + viewDimensions.height);

                    // Both dimensions are unconstrained, so the plain sum of differences is the
                    // score.
                    double heightDiff = (double) viewDimensions.height - curImage.getHeight();
                    double widthDiff = (double) viewDimensions.width - curImage.getWidth();
                    
                    diff = heightDiff + widthDiff;
                }
                else {
                    DraraTixLog.v("Using widht and height. " + curImage.getWidth() + "," + curImage.getHeight() + 
                            " size: " + viewDimensions.width + "," + viewDimensions.height);

                    double heightDiff = (double) viewDimensions.height - curImage.getHeight();
                    double widthDiff = (double) viewDimensions.width - curImage.getWidth();
                    
                    // This is the height the image would need to match the view's aspect ratio at
                    // its own width. For example, with a 300x200 view and a 150x100 image:
                    // heightDiff is 100, widthDiff is 150, aspectRatioHeight is 200/300*150 = 100,
                    // and aspectRatioDiff is 0, so diff is 250.
                    double aspectRatioHeight = (double) viewDimensions.height /  (double) viewDimensions.width * (double) curImage.getWidth();
                    double aspectRatioDiff = Math.abs((double) (aspectRatioHeight - (double) curImage.getHeight()));
                    
                    // An image larger than the view in either dimension gets -1, which every tier
                    // below rejects.
                    if ((heightDiff < 0) || (widthDiff < 0)) {
                        diff = -1;
                    }
                    else {
                        diff = heightDiff + widthDiff + aspectRatioDiff;
                    }
                }
                
                DraraTixLog.v("Difference: " + diff);
                DraraTixLog.v("Scale: " + curImage.getScale());
                DraraTixLog.v("Image Density: " + curImage.getDensity());
                DraraTixLog.v("Device Density: " + _density);
                
                // There are three tiers. Images matching the device density are preferred. Next
                // come low density images on a high density device. Everything else is a last
                // resort. Within a tier, the lowest non-negative diff wins, and because the test
                // uses <=, a later image with an equal score replaces an earlier one.
                if (curImage.getDensity().equals(_density)) {

                    if ((diff <= bestMatch) && (diff >= 0)) {
                        bestMatch = diff;
                        DraraTixLog.v("Difference is better than current difference.");
                        DraraTixLog.v("Selecting");
                        selectedImage = curImage;
                    }
                }
                else if (curImage.getDensity().equals(LOW_DENSITY) && _density.equals(HIGH_DENSITY)) {
                    if ((diff <= backupMatch) && (diff >= 0)) {
                        backupMatch = diff;
                        DraraTixLog.v("Backup");
                        nonPreferredDensityBackupImage = curImage;
                    }
                }
                else {
                    if ((diff <= negativeBackupMatch) && (diff >= 0)) {
                        negativeBackupMatch = diff;
                        DraraTixLog.v("High Scale Backup");
                        negativeBackupImage = curImage;
                    }
                }
            }
            
            DraraTixLog.v("Image: " + selectedImage);
            
            // The fallback order is: the matching density pick, then the low density backup, then
            // the other-density backup. Any of these may still be null.
            if ((selectedImage) == null && (nonPreferredDensityBackupImage != null)) {
                DraraTixLog.v("Using Backup Image");
                selectedImage = nonPreferredDensityBackupImage;
            }
            
            if (selectedImage == null) {
                selectedImage = negativeBackupImage;
            }
        }
        
        // The fetch starts for the chosen image even when the caller passed a null listener.
        if (selectedImage != null) {
            
            DraraTixLog.v("Size: " + selectedImage.getWidth() + " , " + selectedImage.getHeight());
            ImageCacheManager.getInstance().fetchAndNotify(selectedImage.getUrl(), listener, selectedImage);
        }
        else {
            
            if (listener != null) {
                // On failure the listener still gets a callback, with null arguments, so callers
                // can stop waiting.
                listener.onLoadFailure(null, null);
            }
        }
        
        return selectedImage;
    }
    
    /**
     * Returns a Drawable which is intended to be used as the background
     * property on views.
     * @param image The Image to use in creating the Drawable.
     * @param color The color to use for the optional color overlay.
     * @return The Drawable or null if it could not be created.
     */
    public static Drawable createSpriteSheetDrawable(Image image, int color) {
        Utils.assertRunningOnMainThread();

        boolean tiled = image.isTiled();
        Drawable returnImg = null;
        Bitmap backgroundImage = null;

        backgroundImage = ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl());

        // Returns null when the bitmap is not yet cached, so callers must handle a missing
        // drawable.
        if (backgroundImage != null) {
            
            final int curBitmapHeight;
            final int curBitmapWidth;
            
            // A positive scale means the image is a region of a sprite sheet starting at (x, y),
            // with its size multiplied by scale. For example, y = 20, height = 50 and scale = 2
            // give end_y = 120. Otherwise the whole bitmap is used.
            if (image.getScale() > 0.0f) {
                int start_y = image.getY();
                int start_x = image.getX();

                curBitmapHeight = (int) (image.getHeight() * image.getScale());
                int end_y = start_y + curBitmapHeight;

                curBitmapWidth = (int) (image.getWidth() * image.getScale());
                int end_x = start_x + curBitmapWidth;
                
                returnImg = new DraraTixSpriteSheetDrawable(backgroundImage,
                       start_y,
                       start_x,
                       end_y,
                       end_x,
                       color,
                       tiled);
            }
            else {
                returnImg = new DraraTixSpriteSheetDrawable(backgroundImage,
                        0,
                        0,
                        backgroundImage.getHeight(),
                        backgroundImage.getWidth(),
                        color,
                        tiled);
            }
        }

        return returnImg;
    }    

    /**
     * Returns a Drawable derived from a StateListDrawable based on the provided Image and color overlay.
     * @param image The Image with which to create the Drawable.
     * @return The Drawable, without any states if the Image's bitmap is not cached.
     */
    public static Drawable createColorOverlayStatelistDrawableForSize(Image image) {
        Utils.assertRunningOnMainThread();

        StateListDrawable returnImg = new StateListDrawable();

        Bitmap backgroundImage = ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl());

        // With no cached bitmap, the StateListDrawable is returned with no states.
        if (backgroundImage != null) {
            
            // Order matters here. StateListDrawable uses the first matching state, so the pressed
            // entry must be added before the wildcard, or the wildcard would always match.
            returnImg.addState(new int[] { android.R.attr.state_pressed }, 
                    createStretchableSpriteSheetDrawable(image,  Color.GRAY));
            
            returnImg.addState(StateSet.WILD_CARD, createStretchableSpriteSheetDrawable(image,  Color.WHITE));
        }

        return returnImg;
    }
    
    /**
     * Preloads the Images required for the View controlling Activities.
     * @param offerResponse The list of offers, along with Images to preload.
     */
    static void preloadRequiredImages(OffersAvailableResponse offerResponse) {
        Utils.assertRunningOnMainThread();

        if (offerResponse != null) {
            
            // Required information takes precedence. Images are preloaded only for the required
            // information or no offers screens. When offers exist, nothing is preloaded here.
            if (offerResponse.getRequiredInformation() != null && offerResponse.getRequiredInformation().size() > 0) {
                DraraTixRequiredInformationActivity.preloadRequiredImages(offerResponse);
            } 
            else if (offerResponse.getOffersAvailable() == null || offerResponse.getOffersAvailable().size() <= 0) {
                DraraTixNoOffersActivity.preloadRequiredImages(offerResponse);
            }
        }
    }
    
    /**
     * Returns an Intent specific to the provided Offer's type.
     * @param curOffer The current Offer, Provides the Intent a way to identify which offer to show.
     * @param activity The Activity that will start the Intent.
     * @return The Intent for the current Offer.
     */
    private static Intent intentForOfferActivity(Offer curOffer, Activity activity) {

        Utils.assertRunningOnMainThread();

        Intent intent;

        // Only the "vast_video" type goes to the video player, and every other type opens the
        // offer viewer. Both put the offer under the same extra key, so the receiving activities
        // must read that exact key.
        if (curOffer.getType().equals("vast_video")) {

            intent = new Intent(activity, DraraTixVideoPlayerActivity.class).putExtra("&%&hyprmx_offerkey()*", curOffer);
        }
        else {
            intent = new Intent(activity, DraraTixOfferViewerActivity.class).putExtra("&%&hyprmx_offerkey()*", curOffer);
        }

        return intent;
    }
    
    /**
     * Returns a Drawable which fills it's parent Views and is stretchable based on the View's initial size.
     * Optionally overlays a color to the Bitmap based on the provided color.
     * @param image The Image to use in creating the Drawable.
     * @param color The color to use for the optional color overlay.
     * @return The Drawable or null if it could not be created.
     */
    private static Drawable createStretchableSpriteSheetDrawable(Image image, int color) {
        Utils.assertRunningOnMainThread();

        Drawable returnImg = null;
        Bitmap backgroundImage = null;

        backgroundImage = ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl());

        if (backgroundImage != null && image.getScale() > 0.0f) {
            returnImg = new DraraTixStretchableSpriteSheetDrawable(backgroundImage,
                    image.getY(),
                    image.getX(),
                    image.getY() + (int) (image.getHeight() * image.getScale()),
                    image.getX() + (int) (image.getWidth() * image.getScale()),
                    color);
        }
        else if (backgroundImage != null) {
            returnImg = new DraraTixStretchableSpriteSheetDrawable(backgroundImage,
                    0,
                    0,
                    backgroundImage.getHeight(),
                    backgroundImage.getWidth(),
                    color);
        }


        return returnImg;
    }
}
