/*
 * Empty abstract base for initialization results, extended by InitSuccess.
 */
package com.draratix.android.sdk.initialization;

public abstract class InitResult {}
