/*
 * Empty abstract base; PlacementsInitialized and SdkInitialized extend it as singleton outcomes.
 */
package com.draratix.android.sdk.initialization;

public abstract class InitOutcome {}
