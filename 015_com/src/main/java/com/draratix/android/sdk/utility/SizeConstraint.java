/*
 * Describes a width limit whose height is left unbounded at Integer.MAX_VALUE; the factory reports
 * a client error when it is called off the main thread but still builds the instance.
 */
package com.draratix.android.sdk.utility;

public class SizeConstraint {
    public final int width;
    public final int height;

    private SizeConstraint(final int width) {
        this.width = width;
        this.height = Integer.MAX_VALUE;
    }

    public static SizeConstraint forWidth(final int width) {
        Utils.assertRunningOnMainThread();
        return new SizeConstraint(width);
    }
}
