/*
 * Holds a target width and height and measures how far a size falls short of them.
 */
package com.draratix.android.sdk.utility;

public class SizeConstraint {
	public int width, height;

	public static SizeConstraint forWidth(int width) {
		return new SizeConstraint(width, Integer.MAX_VALUE);
	}

	public SizeConstraint(int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * Sum of both gaps, not a distance: 100x200 against 80x150 gives 20 + 50 = 70.
	 */
	public double differenceFrom(float w, float h) {
		return (double) (width - w) + (height - h);
	}
}
