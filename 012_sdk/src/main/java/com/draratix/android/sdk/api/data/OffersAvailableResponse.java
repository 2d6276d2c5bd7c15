/*
 * Holds a parsed offers response. inflate turns one JSON string into a list of offers, a list of
 * requirements and a UiComponents object, each built through DataUtils. The getters, has-checks
 * and logging then read those fields. hasLoadingScreen reaches through getUiComponents to the
 * loading screen nested inside UiComponents, so inflate or setUiComponents has to run first.
 */
package com.draratix.android.sdk.api.data;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OffersAvailableResponse implements FromJson, Serializable {
	
	private static final String TAG = OffersAvailableResponse.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	
	private List<Offer> offersAvailable;
	private List<Requirement> requiredInformation;
	private UiComponents uiComponents;
	
	public List<Offer> getOffersAvailable() {
		return offersAvailable;
	}
	
	/**
	 * True only for a non-null list with at least one entry; an empty list counts the same as a
	 * missing one.
	 */
	public boolean hasRequiredInformation() {
		if (requiredInformation != null && requiredInformation.size() > 0) {
			return true;
		}
		
		return false;
	}
	
	public List<Requirement> getRequiredInformation() {
		return requiredInformation;
	}
	
	/**
	 * Writes one verbose log line per requirement in the form name : type, or a single line when
	 * the list was never set.
	 */
	public void logRequiredInformation() {
		if (requiredInformation == null) {
			Log.v(TAG, "No requiredInformation");
		} else {
			for (Requirement r : requiredInformation) {
				Log.v(TAG, "Requires " + r.getName() + " : " + r.getType());
			}
		}
	}
	
	public UiComponents getUiComponents() {
		return uiComponents;
	}
	
	public boolean hasLoadingScreen() {
		return getWebViewLoadingScreen() != null ? true : false;
	}
	

	public UiComponents.WebViewLoadingScreen getWebViewLoadingScreen(){
		return getUiComponents().getWebViewLoadingScreen();
	}
	
	public void setOffersAvailable(List<Offer> offersAvailable) {
		this.offersAvailable = offersAvailable;
	}
	
	public void setRequiredInformation(List<Requirement> requiredInformation) {
		this.requiredInformation = requiredInformation;
	}
	
	public void setUiComponents(UiComponents uiComponents) {
		this.uiComponents = uiComponents;
	}
	
	@Override
	public void inflate(String inflatable) {
		try {
			// A string that doesn't parse throws here, before any assignment, so only the stack
			// trace is printed and every field keeps its previous value.
			JSONObject jo = new JSONObject(inflatable);
			this.offersAvailable = DataUtils.inflateArray(jo, "offers_available", Offer.class);
			this.requiredInformation = DataUtils.inflateArray(jo, "required_information", Requirement.class);
			this.uiComponents = DataUtils.inflate(jo.optString("ui_components"), UiComponents.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
