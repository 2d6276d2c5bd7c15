/*
 * Fixed SDK settings, held as public static compile-time constants.
 */
package com.draratix.android.sdk.utility;

/**
 * Configuration values of the SDK.
 */
public class DraraTixProperties {
	/**
	 * Callers inline these constants, so changing one means recompiling them.
	 */
	public static final String baseUrl = "https://staging.adnetwork.example/";
	public static final String version = "12";
	public static final boolean debug = false;
}
