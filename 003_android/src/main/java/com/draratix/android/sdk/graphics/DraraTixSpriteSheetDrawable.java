/*
 * Cuts one rectangle out of a sprite-sheet bitmap into its own bitmap, then draws it once,
 * centered in the drawable's bounds, or repeats it to fill them, with an optional tint from a
 * lighting filter. The cropped bitmap and the paint are set in the constructor, and the intrinsic
 * size that layouts see is the size of the crop.
 */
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

public class DraraTixSpriteSheetDrawable extends Drawable {
    final Bitmap bitmap;
    final Paint paint;
    private final boolean tiled;

    public DraraTixSpriteSheetDrawable(Bitmap bitmap, int top, int left, int bottom, int right, int filterColor, boolean tiled) {
        DraraTixLog.v("Bitmap Size: " + bitmap.getWidth() + "," + bitmap.getHeight());
        DraraTixLog.v("rect: " + top + "," + left + "," + bottom + "," + right);

        // Only bottom and right are clamped to the source size; createBitmap still throws if top
        // or left is negative, or if the clamped region has zero or negative width or height.
        if (bottom > bitmap.getHeight()) {
            DraraTixLog.w("Specified height is greater than the image height.");
            bottom = bitmap.getHeight();
        }

        if (right > bitmap.getWidth()) {
            DraraTixLog.w("Specified width is greater than the image width.");
            right = bitmap.getWidth();
        }

        this.tiled = tiled;

        // The arguments come in as top, left, bottom, right, but createBitmap takes x, y, width
        // and height; for example top 10, left 20, bottom 50, right 80 cuts a 60 by 40 region
        // starting at x 20, y 10.
        this.bitmap = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        if (tiled) {
            paint.setShader(new BitmapShader(this.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        // -1 means no tint; any other color scales each color channel by that color's matching
        // channel.
        if (filterColor != -1) {
            paint.setColorFilter(new LightingColorFilter(filterColor, 1));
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
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        if (tiled) {
            canvas.drawRect(getBounds(), paint);
        } else {

            Rect bounds = this.getBounds();

            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();

            // Centers the bitmap: bounds 100 wide starting at 0 with a 60-wide image give left 20;
            // an image wider than the bounds gets a negative offset and spills over both sides
            // equally.
            int left = bounds.left + (bounds.width() - imageWidth) / 2;
            int top = bounds.top + (bounds.height() - imageHeight) / 2;

            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
