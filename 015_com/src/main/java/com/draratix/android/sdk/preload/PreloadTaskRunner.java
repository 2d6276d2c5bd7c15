package com.draratix.android.sdk.preload;

/**
 * A [PreloadTask] type.
 */
public interface PreloadTaskRunner extends PreloadTask {
}
