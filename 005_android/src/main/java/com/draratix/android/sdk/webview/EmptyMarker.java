/*
 * An empty final class: it has no fields or methods, so its instances carry no state.
 */
package com.draratix.android.sdk.webview;

public final class EmptyMarker {}
