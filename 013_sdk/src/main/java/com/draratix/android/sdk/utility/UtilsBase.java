/*
 * Empty abstract base that DefaultUtils extends as a singleton.
 */
package com.draratix.android.sdk.utility;

public abstract class UtilsBase {
}
