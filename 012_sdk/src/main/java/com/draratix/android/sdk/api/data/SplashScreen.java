/*
 * Holds the settings of one splash screen, filled by inflate from a JSON object. The two nested
 * images are built through DataUtils, and the opt-out text, colours and alpha are copied straight
 * from their keys.
 */
package com.draratix.android.sdk.api.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen implements Serializable, FromJson {

	private static final long serialVersionUID = -6350639671833946479L;
	
	private Image image;
	private Image dismissImage;
	private String optOutText;
	private String optOutColor;
	private String backgroundColor;
	/**
	 * Set from optDouble, so it is NaN, not 0, when background_alpha is absent or not a number.
	 */
	private float backgroundAlpha;
	
	public Image getImage() {
		return image;
	}
	
	public Image getDismissImage() {
		return dismissImage;
	}
	
	public String getOptOutText() {
		return optOutText;
	}
	
	public String getOptOutColor() {
		return optOutColor;
	}
	
	public String getBackgroundColor() {
		return backgroundColor;
	}
	
	public float getBackgroundAlpha() {
		return backgroundAlpha;
	}
	
	public void setImage(Image image) {
		this.image = image;
	}
	
	public void setDismissImage(Image dismissImage) {
		this.dismissImage = dismissImage;
	}
	
	public void setOptOutText(String optOutText) {
		this.optOutText = optOutText;
	}
	
	public void setOptOutColor(String optOutColor) {
		this.optOutColor = optOutColor;
	}
	
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public void setBackgroundAlpha(float backgroundAlpha) {
		this.backgroundAlpha = backgroundAlpha;
	}
	
	@Override
	public void inflate(String inflatable) {
		try {
			// A malformed string throws here before any field is set, leaving the object unchanged
			// apart from the printed stack trace.
			JSONObject jo = new JSONObject(inflatable);
			this.image = DataUtils.inflate(jo.optString("image"), Image.class);
			this.dismissImage = DataUtils.inflate(jo.optString("dismiss_image"), Image.class);
			this.optOutText = jo.optString("opt_out_text");
			this.optOutColor = jo.optString("opt_out_color");
			this.backgroundColor = jo.optString("background_color");
			this.backgroundAlpha = (float) jo.optDouble("background_alpha");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
