package com.draratix.android.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * This NinePatch-like drawable "simply" takes a bitmap and stretches it appropriately
 */
public class DraraTixStretchableSpriteSheetDrawable extends DraraTixSpriteSheetDrawable {
    final private Rect stretchArea;

    public DraraTixStretchableSpriteSheetDrawable(Bitmap image, int x, int y, int width, int height, int colorFilter) {
        super(image, x, y, width, height, colorFilter, false);
        // Rect arguments are (left, top, right, bottom), so this passes 0, 0, width, height in
        // that order. draw() uses the result as the source rect within the cropped bitmap.
        stretchArea = new Rect(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        // Draw the wanted image from the spritesheet
        Rect otherStretchArea = new Rect(stretchArea);
        // The width is split in half, so the left and right caps each take stretchWidth / 2
        // pixels, both in the source and on screen.
        final int stretchWidth = otherStretchArea.right - otherStretchArea.left;

        Rect bounds = new Rect(getBounds());
        Rect src = new Rect(otherStretchArea);
        Rect dst = new Rect(getBounds());

        src.right -= stretchWidth / 2;
        dst.right = dst.left + (stretchWidth / 2);
        canvas.drawBitmap(bitmap, src, dst, paint);

        src.left = src.right;
        // The middle piece is a single source column, stretched to fill all the space between the
        // two caps.
        src.right = src.left + 1;
        dst.left = dst.right;
        dst.right = bounds.right - (stretchWidth / 2);
        canvas.drawBitmap(bitmap, src, dst, paint);

        src.left = src.right;
        src.right = otherStretchArea.right;
        dst.right = bounds.right;
        // Right cap: with bounds 0..300 and a stretch width of 20, it is drawn from 290 to 300.
        dst.left = dst.right - (stretchWidth / 2);
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

}
