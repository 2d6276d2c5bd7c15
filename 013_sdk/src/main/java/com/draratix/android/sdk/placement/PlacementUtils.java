/*
 * Final class with no members, so it offers nothing to call.
 */
package com.draratix.android.sdk.placement;

public final class PlacementUtils {
}
