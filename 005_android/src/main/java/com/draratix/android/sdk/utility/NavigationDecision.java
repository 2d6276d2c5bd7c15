package com.draratix.android.sdk.utility;

import org.jetbrains.annotations.NotNull;

/**
 * base class representing all possible different decisions that can be made for each interecepted
 * URL navigation attempt
 *
 */
public abstract class NavigationDecision {

    /**
     * Decision name, matching the parser's decision strings. Also used in logs.
     */
    @NotNull
    public final String decision;

    public NavigationDecision(@NotNull String decision) {
        this.decision = decision;
    }
}
