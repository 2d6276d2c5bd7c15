package com.draratix.android.sdk.om;

import android.webkit.WebView;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.iab.omid.library.jungroup.adsession.AdSession;
import com.iab.omid.library.jungroup.adsession.AdSessionConfiguration;
import com.iab.omid.library.jungroup.adsession.AdSessionContext;
import com.iab.omid.library.jungroup.adsession.CreativeType;
import com.iab.omid.library.jungroup.adsession.ImpressionType;
import com.iab.omid.library.jungroup.adsession.Owner;
import com.iab.omid.library.jungroup.adsession.Partner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps an Open Measurement Partner and the AdSession created from an OM session JSON string.
 *
 * partner: The OM partner.
 * sessionJson: An OM Session JSON string.
 * adSession: The AdSession instance that this class wraps.
 */
public final class OpenMeasurementJsAdSession {
    public final Partner partner;
    public final String sessionJson;
    public AdSession adSession;

    public OpenMeasurementJsAdSession(Partner partner, String sessionJson) {
        this.partner = partner;
        this.sessionJson = sessionJson;
    }

    /**
     * Starts an Open Measurement session.
     *
     * @param view A web view used to display the JS interface.
     */
    public final void startSession(WebView view) throws JSONException {
        // sessionJson must be a JSON object with a boolean "forVideo"; a missing or malformed
        // field throws JSONException before any session is created.
        JSONObject jsonObj = new JSONObject(sessionJson);
        boolean forVideo = jsonObj.getBoolean("forVideo");
        String customData;
        // An absent or JSON-null "customData" is passed on as null rather than as a string.
        if (jsonObj.isNull("customData")) {
            customData = null;
        } else {
            customData = jsonObj.getString("customData");
        }
        // Media events are owned by JavaScript only for video sessions; otherwise no owner reports
        // them.
        Owner owner = Owner.NONE;
        if (forVideo) {
            owner = Owner.JAVASCRIPT;
        }

        try {
            // A null context argument is passed where the content URL goes; customData may also be
            // null.
            AdSessionContext adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, view, null, customData);
            if (adSessionContext == null) {
                DraraTixLog.e("OpenMeasurementJSAdSession", "OM AdSessionContext is null.");
            } else {
                // Creative type, impression type and impression owner are all left to the
                // JavaScript side; the final false is passed as the last configuration argument.
                AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(
                        CreativeType.DEFINED_BY_JAVASCRIPT,
                        ImpressionType.DEFINED_BY_JAVASCRIPT,
                        Owner.JAVASCRIPT,
                        owner,
                        false);
                if (config == null) {
                    DraraTixLog.e("OpenMeasurementJSAdSession", "OM AdSessionConfiguration is null.");
                } else if ((adSession = AdSession.createAdSession(config, adSessionContext)) == null) {
                    DraraTixLog.e("OpenMeasurementJSAdSession", "OM AdSession is null.");
                }
            }
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught here; a JSONException from parsing
            // propagates to the caller.
            DraraTixLog.e("OpenMeasurementJSAdSession",
                    "Error creating or configuring open measurement ad session: " + e.getLocalizedMessage());
        }

        // A session from an earlier call may still be set when creation fails.
        AdSession session = adSession;
        if (session != null) {
            // The view must be registered before start so that measurement covers it from the
            // first event.
            session.registerAdView(view);
        }
        session = adSession;
        if (session != null) {
            session.start();
        }
    }
}
