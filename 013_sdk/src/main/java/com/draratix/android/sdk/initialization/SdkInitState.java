/*
 * Empty abstract base type for SDK initialization state, declaring no members.
 */
package com.draratix.android.sdk.initialization;

public abstract class SdkInitState {}
