/*
 * Stateless InitResult, normally used through its shared static INSTANCE.
 */
package com.draratix.android.sdk.initialization;

public final class InitSuccess extends InitResult {
    public static final InitSuccess INSTANCE = new InitSuccess();
}
