/*
 * Immutable holder for a presentation controller, its ad unit data and a coroutine scope. It only
 * carries the scope and is not a CoroutineScope itself, unlike ActivityCoroutineScope.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.AdUnitData;
import com.draratix.android.sdk.presentation.DefaultPresentationController;

import kotlinx.coroutines.CoroutineScope;

public final class ActivityState {

    public final DefaultPresentationController presentation;

    public final AdUnitData data;

    public final CoroutineScope scope;

    public ActivityState(DefaultPresentationController presentation, AdUnitData data, CoroutineScope scope) {
        this.presentation = presentation;
        this.data = data;
        this.scope = scope;
    }
}
