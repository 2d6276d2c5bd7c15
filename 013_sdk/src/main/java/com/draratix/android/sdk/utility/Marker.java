/*
 * Empty marker interface that declares no methods.
 */
package com.draratix.android.sdk.utility;

public interface Marker {
}
