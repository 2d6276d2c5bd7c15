package com.draratix.android.sdk.utility;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NavigationDecisionParser {
    @NotNull
    public static final NavigationDecision parseNavigationDecision(@NotNull String dataString) {
        try {
            JSONObject data = new JSONObject(dataString);
            String decision = data.getString("decision");
            String url = data.isNull("url") ? null : data.getString("url");

            if (decision != null) {
                switch(decision.hashCode()) {
                    case -143967231:
                        if (decision.equals("OPEN_OUTSIDE_APPLICATION")) {
                            return OpenOutsideApplication.INSTANCE;
                        }
                        break;
                    case -73272186:
                        if (decision.equals("NAVIGATION_REDIRECTED")) {
                            NavigationDecision redirectDecision;
                            if (url != null) {
                                redirectDecision = new NavigationRedirected(url);
                            } else {
                                redirectDecision = NavigationAllowed.INSTANCE;
                            }

                            return redirectDecision;
                        }
                        break;
                    case 100390493:
                        if (decision.equals("NAVIGATION_ALLOWED")) {
                            return NavigationAllowed.INSTANCE;
                        }
                        break;
                    case 990295713:
                        if (decision.equals("NAVIGATION_BLOCKED")) {
                            return NavigationBlocked.INSTANCE;
                        }
                }
            }

            return NavigationAllowed.INSTANCE;
        } catch (JSONException e) {
            return NavigationAllowed.INSTANCE;
        }
    }

}
