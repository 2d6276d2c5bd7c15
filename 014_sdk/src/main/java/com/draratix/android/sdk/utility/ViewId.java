/*
 * Holds fixed view-id constants from 150 to 750, spaced 100 apart, one for each controller or view
 * kind. The class has no behaviour.
 */
package com.draratix.android.sdk.utility;

/**
 * Place for view-id constants with dedicated value-number-ranges.
 */

public final class ViewId {
    
    public static final int WEBVIEW_CONTROLLER_VIEW_ID = 150;
    public static final int WEBTRAFFIC_CONTROLLER_VIEW_ID = 250;
    public static final int VAST_CONTROLLER_VIEW_ID = 350;
    public static final int LEARN_MORE_CONTROLLER_VIEW_ID = 450;
    public static final int SKIP_CONTROLLER_VIEW_ID = 550;
    public static final int VIDEO_CONTROLLER_VIEW_ID = 650;
    public static final int DRARATIX_WEBVIEW_WITH_NAVBAR = 750;
}
