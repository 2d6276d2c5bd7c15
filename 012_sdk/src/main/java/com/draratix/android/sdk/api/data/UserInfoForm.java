/*
 * Carries the look of a user information form. inflate reads one JSON object and sets the five
 * image lists through DataUtils.inflateArray, and the title, colours, size and alpha straight from
 * their keys. The fields are package-private and named after the JSON keys, and the getters and
 * setters pass them through unchanged.
 */
package com.draratix.android.sdk.api.data;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoForm implements Serializable, FromJson {

	private static final long serialVersionUID = 2959461950196238629L;
	
	/**
	 * NaN when background_alpha is absent or not numeric, because inflate reads it with optDouble.
	 */
	float background_alpha;
	String background_color;
	List<ImageWrapper> background_image;
	List<ImageWrapper> footer_image;
	List<ImageWrapper> submit_button_image;
	String title;
	List<ImageWrapper> title_background_image;
	String title_color;
	/**
	 * 0 when title_size is absent or not numeric, because inflate reads it with optInt; a
	 * fractional value such as 12.7 is cut to 12.
	 */
	int title_size;
	List<ImageWrapper> title_transition_image;

	public float getBackground_alpha() {
		return background_alpha;
	}
	public String getBackground_color() {
		return background_color;
	}
	public List<ImageWrapper> getBackground_image() {
		return background_image;
	}
	public List<ImageWrapper> getFooter_image() {
		return footer_image;
	}
	public List<ImageWrapper> getSubmit_button_image() {
		return submit_button_image;
	}
	public String getTitle() {
		return title;
	}
	public List<ImageWrapper> getTitle_background_image() {
		return title_background_image;
	}
	public String getTitle_color() {
		return title_color;
	}
	public int getTitle_size() {
		return title_size;
	}
	public void setBackground_alpha(float background_alpha) {
		this.background_alpha = background_alpha;
	}
	public void setBackground_color(String background_color) {
		this.background_color = background_color;
	}
	public void setBackground_image(List<ImageWrapper> background_image) {
		this.background_image = background_image;
	}
	public void setFooter_image(List<ImageWrapper> footer_image) {
		this.footer_image = footer_image;
	}
	public void setSubmit_button_image(List<ImageWrapper> submit_button_image) {
		this.submit_button_image = submit_button_image;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTitle_background_image(List<ImageWrapper> title_background_image) {
		this.title_background_image = title_background_image;
	}
	public void setTitle_color(String title_color) {
		this.title_color = title_color;
	}
	public void setTitle_size(int title_size) {
		this.title_size = title_size;
	}
	public List<ImageWrapper> getTitle_transition_image() {
		return title_transition_image;
	}
	/**
	 * Pairs with getTitle_transition_image even though the setter's name lacks the _image suffix.
	 */
	public void setTitle_transition(List<ImageWrapper> title_transition_image) {
		this.title_transition_image = title_transition_image;
	}
	@Override
	public void inflate(String inflatable) {
		try {
			// Parsing comes first, so a malformed string changes no field and only prints the
			// stack trace.
			JSONObject jo = new JSONObject(inflatable);
			this.background_image = DataUtils.inflateArray(jo, "background_image", ImageWrapper.class);
			this.footer_image = DataUtils.inflateArray(jo, "footer_image", ImageWrapper.class);
			this.submit_button_image = DataUtils.inflateArray(jo, "submit_button_image", ImageWrapper.class);
			this.title_background_image = DataUtils.inflateArray(jo, "title_background_image", ImageWrapper.class);
			this.background_alpha = (float) jo.optDouble("background_alpha");
			this.background_color = jo.optString("background_color");
			this.title = jo.optString("title");
			this.title_color = jo.optString("title_color");
			this.title_size = jo.optInt("title_size");
			this.title_transition_image = DataUtils.inflateArray(jo, "title_transition_image", ImageWrapper.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
