package com.draratix.android.sdk.utility;

/**
 * Default implementation of UtilsBase.
 *
 */
public final class DefaultUtils extends UtilsBase {

    /**
     * Shared singleton implementation.
     */
    public static final DefaultUtils INSTANCE = new DefaultUtils();
}
