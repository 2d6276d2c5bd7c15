/*
 * Holds fixed integer view IDs as public constants, one for each controller, web view or video
 * view the SDK creates, so code that builds a view and code that finds it use the same number.
 */
package com.draratix.android.sdk.utility;

/**
 * This class holds the hard-coded view IDs used in the SDK.
 */
public final class ViewId {

    public static final int WEBVIEW_CONTROLLER_VIEW_ID = 0x96;
    public static final int WEBTRAFFIC_CONTROLLER_VIEW_ID = 0xFA;
    public static final int VAST_CONTROLLER_VIEW_ID = 0x15E;
    public static final int LEARN_MORE_CONTROLLER_VIEW_ID = 0x1C2;
    public static final int SKIP_CONTROLLER_VIEW_ID = 0x226;
    public static final int VIDEO_CONTROLLER_VIEW_ID = 0x28A;
    public static final int DRARATIX_WEBVIEW_WITH_NAVBAR = 0x2EE;
    public static final int DRARATIX_VAST_VIDEO_VIEW = 0x352;

}
