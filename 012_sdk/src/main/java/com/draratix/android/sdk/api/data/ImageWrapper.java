/*
 * Unwraps an Image from the "image" key of a JSON object; inflate builds a fresh Image and hands
 * it the text of that value.
 */
package com.draratix.android.sdk.api.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

//ImageWrapper used because of the wrapping object in json responses
public class ImageWrapper implements Serializable, FromJson
{
	private static final long	serialVersionUID	= -2933334509707744679L;

	private Image				image;

	public Image getImage()
	{
		return image;
	}

	public void setImage(Image image)
	{
		this.image = image;
	}

	@Override
	public void inflate(String json)
	{
		try
		{
			JSONObject obj = new JSONObject(json);
			image = new Image();
			// optString passes the nested object's text, and a missing key still yields a new
			// Image fed optString's default.
			image.inflate(obj.optString("image"));
		}
		catch (JSONException e)
		{
			// On a parse failure, image keeps its earlier value.
			e.printStackTrace();
		}
	}
}
