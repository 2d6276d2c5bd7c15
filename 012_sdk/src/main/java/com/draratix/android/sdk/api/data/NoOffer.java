/*
 * Holds a title, its colour and size, and a list of wrapped background images, all filled from one
 * JSON object by inflate, with getters and setters exposing each field directly.
 */
package com.draratix.android.sdk.api.data;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoOffer implements Serializable, FromJson
{
	private static final long	serialVersionUID	= -9189282787557180823L;
	List<ImageWrapper>			background_image;
	String						title;
	String						title_color;
	int							title_size;

	public List<ImageWrapper> getBackground_image()
	{
		return background_image;
	}

	public String getTitle()
	{
		return title;
	}

	public String getTitle_color()
	{
		return title_color;
	}

	public int getTitle_size()
	{
		return title_size;
	}

	public void setBackground_image(List<ImageWrapper> background_image)
	{
		this.background_image = background_image;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setTitle_color(String title_color)
	{
		this.title_color = title_color;
	}

	public void setTitle_size(int title_size)
	{
		this.title_size = title_size;
	}

	@Override
	public void inflate(String json)
	{
		try
		{
			JSONObject obj = new JSONObject(json);
			// The list comes from DataUtils.inflateArray, using the "background_image" key and
			// ImageWrapper as the element type.
			background_image = DataUtils.inflateArray(obj, "background_image", ImageWrapper.class);
			title = obj.optString("title");
			title_color = obj.optString("title_color");
			// optInt gives 0 when "title_size" is absent or not a number.
			title_size = obj.optInt("title_size");
		}
		catch (JSONException e)
		{
			// Malformed JSON leaves every field unchanged, since the parse comes before any
			// assignment.
			e.printStackTrace();
		}
	}
}
