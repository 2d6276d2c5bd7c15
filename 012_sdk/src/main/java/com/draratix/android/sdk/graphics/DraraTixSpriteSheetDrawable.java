/*
 * Draws a rectangle cut from a larger bitmap. The constructor clamps the bottom and right edges to
 * the bitmap, crops that region into its own bitmap and sets up a Paint, optionally with a
 * repeating shader and a lighting colour filter. draw either fills the bounds with the repeated
 * crop or centres one copy of it inside the bounds. Subclasses reach the crop and the Paint
 * through getBitmap and getPaint.
 */
package com.draratix.android.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class DraraTixSpriteSheetDrawable extends Drawable {
	
	private final static String TAG = "DraraTixSpriteSheetDrawable";
	
	private final Paint _paint;
	private Bitmap _bitmap; 
	private boolean _tiled;
	
	public DraraTixSpriteSheetDrawable(Bitmap bitmap, int top, int left, int bottom, int right, int colorFilter, boolean tiled) { 
		Log.v(TAG, "Bitmap Size: " + bitmap.getWidth() + "," + bitmap.getHeight());
		Log.v(TAG, "rect: " + top + "," + left + "," + bottom + "," + right);
		// Only bottom and right are clamped. For example, a 100x50 bitmap with top 10, left 20,
		// bottom 80 and right 60 ends up with bottom 50, giving a 40x40 crop at (20,10).
		if (bottom > bitmap.getHeight()){
			Log.w(TAG, "Specified height is greater than the image height.");
			bottom = bitmap.getHeight();
		}
		if (right > bitmap.getWidth()){
			Log.w(TAG, "Specified width is greater than the image width.");
			right = bitmap.getWidth();
		}
		
		_tiled = tiled;
		_bitmap = Bitmap.createBitmap(bitmap, left, top, right-left, bottom-top);
		_paint = new Paint();
		_paint.setAntiAlias(true); 
		_paint.setDither(true); 
		_paint.setFilterBitmap(true); 
		// With the repeating shader on the Paint, draw only needs one drawRect over the bounds to
		// tile the crop in both directions.
		if (_tiled)
			_paint.setShader(new BitmapShader(_bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		// -1 means no filter. Any other value is used as the multiply colour, with the add colour
		// set to 1.
		if (colorFilter != -1)
			_paint.setColorFilter(new LightingColorFilter(colorFilter, 1)); 
	} 

	@Override
	public int getIntrinsicHeight() {
		return _bitmap.getHeight();
	}

	@Override 
	public int getIntrinsicWidth() { 
		return _bitmap.getWidth(); 
	} 

	@Override 
	public int getMinimumHeight() { 
		return super.getMinimumHeight(); 
	} 

	@Override 
	public int getMinimumWidth() { 
		return super.getMinimumWidth(); 
	} 

	@Override 
	public int getOpacity() { 
		return 0; 
	} 

	@Override 
	public void setAlpha(int alpha) { 
		//not handled
	} 

	@Override 
	public void setColorFilter(ColorFilter cf) { 
		//not handled
	} 

	@Override 
	public void draw(Canvas canvas) {
		if (_bitmap == null) {
			return;
		}

		if (_tiled) {
			canvas.drawRect(getBounds(), _paint);
		} else {
			Rect bounds = getBounds();
			int nonTiledWidth = _bitmap.getWidth();
			int nonTiledHeight = _bitmap.getHeight();
			// Centres the crop. With bounds 200x100 at (0,0) and a 40x40 crop, left is 80 and top
			// is 30. Bounds smaller than the crop give negative offsets, so the crop spills out
			// evenly on each side.
			int left = (bounds.width() - nonTiledWidth) / 2 + bounds.left;
			int top = (bounds.height() - nonTiledHeight) / 2 + bounds.top;
			canvas.drawBitmap(_bitmap, left, top, _paint);
		}
	} 
	
	protected Paint getPaint() { 
		return _paint; 
	} 
	
	protected Bitmap getBitmap() {
		return _bitmap;
	}
}
