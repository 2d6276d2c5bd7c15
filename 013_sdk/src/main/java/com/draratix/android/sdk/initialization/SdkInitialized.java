/*
 * Stateless InitOutcome variant, normally used through its shared static INSTANCE field.
 */
package com.draratix.android.sdk.initialization;

public final class SdkInitialized extends InitOutcome {

    public static final SdkInitialized INSTANCE = new SdkInitialized();
}
