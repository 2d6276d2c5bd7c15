package com.draratix.android.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.draratix.android.sdk.utility.DraraTixLog;

/**
 * This turns a bitmap into a drawable.
 * <p>
 * We draw the bitmap the way Android normally draws tiled bitmaps, that is
 * starting at the top left corner and working to the right and downwards.
 * <p>
 */
public class DraraTixSpriteSheetDrawable extends Drawable {

    /**
     * Paint to use in calls to draw()
     */
    final Paint paint;

    /**
     * Bitmap to use in calls to draw()
     */
    final Bitmap bitmap;

    /**
     * Whether the bitmap should be drawn as tiles or as a whole (centered on the background)
     */
    private final boolean tiled;

    /**
     * Copies the (x, y, width, height) region of the sprite sheet; createBitmap throws if the
     * region falls outside the image.
     */
    public DraraTixSpriteSheetDrawable(Bitmap image, int x, int y, int width, int height, int colorFilter, boolean tiled) {
        DraraTixLog.v("Bitmap Size: " + image.getWidth() + "," + image.getHeight());
        DraraTixLog.v("rect: " + x + "," + y + "," + width + "," + height);
        this.tiled = tiled;
        bitmap = Bitmap.createBitmap(image, x, y, width, height);

        // Create a suitably configured Paint object for later
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // When tiled, the repeating shader fills the bounds; otherwise draw() centres one copy.
        if (tiled) {
            // Create the shader for the bitmap
            Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            // Setup the paint to match the required
            // style
            paint.setShader(shader);
        }

        // -1 means no tint. Otherwise the colour multiplies each channel and 1 is added, lighting
        // the bitmap with that colour.
        if (colorFilter != -1) {
            final LightingColorFilter lSetColorFilter = new LightingColorFilter(colorFilter, 1);
            paint.setColorFilter(lSetColorFilter);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        // UNKNOWN is returned because the bitmap may hold transparency and the opacity is not
        // worked out.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        if (tiled) {
            canvas.drawRect(getBounds(), paint);
        } else {
            final Rect bounds = getBounds();
            final int eachWidth = bitmap.getWidth();
            final int eachHeight = bitmap.getHeight();
            // Centres the bitmap: bounds 100 wide and a bitmap 40 wide give left = 30 +
            // bounds.left. If the bitmap is larger, left becomes negative and the edges are cut
            // off.
            int left = ((bounds.width() - eachWidth) / 2) + bounds.left;
            int top = ((bounds.height() - eachHeight) / 2) + bounds.top;
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // No-op
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // No-op
    }

}
