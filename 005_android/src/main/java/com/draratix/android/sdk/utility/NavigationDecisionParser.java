/*
 * Turns the JSON reply a view model gives for a navigation check into a decision object, and
 * allows the navigation whenever the reply cannot be read.
 */
package com.draratix.android.sdk.utility;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NavigationDecisionParser {
    @NotNull
    public static final NavigationDecision parseNavigationDecision(@NotNull String dataString) {
        try {
            JSONObject data = new JSONObject(dataString);
            // getString throws when "decision" is missing, so such input ends in the catch and is
            // allowed.
            String decision = data.getString("decision");
            String url = data.isNull("url") ? null : data.getString("url");

            if (decision != null) {
                switch (decision) {
                    case "OPEN_OUTSIDE_APPLICATION":
                        return OpenOutsideApplication.INSTANCE;
                    case "NAVIGATION_REDIRECTED":
                        // A redirect needs a URL: {"decision":"NAVIGATION_REDIRECTED","url":"x"}
                        // redirects to x, but if the url is null or absent the navigation is
                        // simply allowed.
                        if (url != null) {
                            return new NavigationRedirected(url);
                        }
                        return NavigationAllowed.INSTANCE;
                    case "NAVIGATION_ALLOWED":
                        return NavigationAllowed.INSTANCE;
                    case "NAVIGATION_BLOCKED":
                        return NavigationBlocked.INSTANCE;
                }
            }

            return NavigationAllowed.INSTANCE;
        } catch (JSONException e) {
            return NavigationAllowed.INSTANCE;
        }
    }

}
