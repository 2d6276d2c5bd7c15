/*
 * Immutable carrier for a launch's presentation controller, request environment, ad unit data,
 * items and coroutine scope. It has no behaviour and does not act as a scope itself.
 */
package com.draratix.android.sdk.activity;

import java.util.List;

import com.draratix.android.sdk.api.data.AdUnitData;
import com.draratix.android.sdk.presentation.DefaultPresentationController;
import com.draratix.android.sdk.utility.NetworkRequestManager;

import kotlinx.coroutines.CoroutineScope;

public final class LaunchState {

    public final DefaultPresentationController presentation;

    public final NetworkRequestManager environment;

    public final AdUnitData data;

    /**
     * The caller's list reference is kept as given, without copying, so the final field does not
     * stop the list's contents from changing.
     */
    public final List items;

    public final CoroutineScope scope;

    public LaunchState(DefaultPresentationController presentation, NetworkRequestManager environment,
            AdUnitData data, List items, CoroutineScope scope) {
        this.presentation = presentation;
        this.environment = environment;
        this.data = data;
        this.items = items;
        this.scope = scope;
    }
}
