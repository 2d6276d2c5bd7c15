package com.draratix.android.sdk.utility;

/**
 * Defines the possible outcomes of evaluating a url destination for the purposes of allowing or
 * blocking navigation within the ad presentation.
 *
 */
public abstract class NavigationState {

    /**
     * A fixed label for the state; subclasses supply it in their constructors.
     */
    public final String name;

    public NavigationState(String name) {
        this.name = name;
    }
}
