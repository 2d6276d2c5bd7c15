/*
 * A marker interface with no methods, used only as a type.
 */
package com.draratix.android.sdk.webview;

public interface WebViewToken {

}
