/*
 * Stateless InitOutcome variant, normally used through its shared static INSTANCE.
 */
package com.draratix.android.sdk.initialization;

public final class PlacementsInitialized extends InitOutcome {

    public static final PlacementsInitialized INSTANCE = new PlacementsInitialized();
}
