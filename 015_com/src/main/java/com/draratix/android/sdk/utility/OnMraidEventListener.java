/*
 * Receiver for the MRAID calls forwarded by MraidJSInterface, one method per bridge method, with
 * arguments passed unchanged.
 */
package com.draratix.android.sdk.utility;

public interface OnMraidEventListener {
    void onClose();
    void onOpen(String url);
    void onSetOrientationProperties(boolean allowOrientationChange, String forceOrientation);
    void playVideo(String url);
    void onUseCustomClose(boolean useCustomClose);
    void onCreateCalendarEvent(String eventAsJSON);
    void storePicture(String picUrl);
}
