/*
 * Stretches a sprite horizontally by drawing it in three slices with the untiled Paint from its
 * parent. The two end slices keep a fixed width, so only the middle slice widens with the bounds.
 */
package com.draratix.android.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

//Draws the left and right halves unscaled and stretches a one-pixel column between them
public class DraraTixStretchableSpriteSheetDrawable extends DraraTixSpriteSheetDrawable {

	Rect _sourceRect;
	
	public DraraTixStretchableSpriteSheetDrawable(Bitmap bitmap, int top,
			int left, int bottom, int right, int colorFilter) {
		super(bitmap, top, left, bottom, right, colorFilter, false);
		// Covers the crop as given by the arguments, anchored at 0,0 because the parent's bitmap
		// already starts at the crop's corner.
		_sourceRect = new Rect(0,0,right-left,bottom-top);
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap b = getBitmap();
		if (b == null) {
			return;
		}
		Rect thirdBounds = new Rect(_sourceRect);
		int thirdWidth = thirdBounds.right - thirdBounds.left;
		Rect bounds = new Rect(getBounds());

		Rect sourceBounds = new Rect(thirdBounds);
		Rect destBounds = new Rect(getBounds());
		
		// Take a 21-pixel-wide crop and bounds 0 to 100, so thirdWidth/2 is 10. The left slice
		// maps source columns 0 to 11 into destination 0 to 10. The middle slice stretches column
		// 11 to 12 across 10 to 90. The right slice maps 12 to 21 into 90 to 100.
		sourceBounds.right -= thirdWidth/2;
		destBounds.right = destBounds.left + thirdWidth/2;
		Paint p = getPaint();
		
		canvas.drawBitmap(b, sourceBounds, destBounds, p);
		
		sourceBounds.left = sourceBounds.right;
		sourceBounds.right = sourceBounds.left + 1;
		destBounds.left = destBounds.right;
		destBounds.right = bounds.right - thirdWidth/2;
		
		canvas.drawBitmap(b, sourceBounds, destBounds, p);
		
		sourceBounds.left = sourceBounds.right;
		sourceBounds.right = thirdBounds.right;
		destBounds.right=bounds.right;
		destBounds.left=destBounds.right-thirdWidth/2;
		
		canvas.drawBitmap(b, sourceBounds, destBounds, p);
		return;
	}
	
	
}
