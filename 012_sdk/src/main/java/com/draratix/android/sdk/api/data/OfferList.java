/*
 * Holds a title with its colour and size, a background colour and alpha, and seven lists of
 * wrapped images for the background, cell patterns, footer and title, all read from one JSON
 * object by inflate. Each field name matches its JSON key, and getters and setters expose every
 * field.
 */
package com.draratix.android.sdk.api.data;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferList implements Serializable, FromJson
{
	private static final long	serialVersionUID	= -1019123741691141321L;
	/**
	 * Each list is built by DataUtils.inflateArray from the array under the key of the same name,
	 * with ImageWrapper as the element type.
	 */
	List<ImageWrapper>			background_image;
	List<ImageWrapper>			cell_alt_background_pattern_image;
	List<ImageWrapper>			cell_background_pattern_image;
	List<ImageWrapper>			cell_selected_background_pattern_image;
	List<ImageWrapper>			footer_image;
	List<ImageWrapper>			title_background_image;
	List<ImageWrapper>			title_transition_image;
	/**
	 * Kept as the raw string from JSON; nothing here converts it to a colour value.
	 */
	String						background_color;
	String						title;
	/**
	 * Read with optDouble and narrowed to float, so a missing key gives NaN rather than 0.
	 */
	float						background_alpha;
	String						title_color;
	int							title_size;

	public float getBackground_alpha()
	{
		return background_alpha;
	}

	public String getBackground_color()
	{
		return background_color;
	}

	public List<ImageWrapper> getBackground_image()
	{
		return background_image;
	}

	public List<ImageWrapper> getCell_alt_background_pattern_image()
	{
		return cell_alt_background_pattern_image;
	}

	public List<ImageWrapper> getCell_background_pattern_image()
	{
		return cell_background_pattern_image;
	}

	public List<ImageWrapper> getCell_selected_background_pattern_image()
	{
		return cell_selected_background_pattern_image;
	}

	public List<ImageWrapper> getFooter_image()
	{
		return footer_image;
	}

	public String getTitle()
	{
		return title;
	}

	public List<ImageWrapper> getTitle_background_image()
	{
		return title_background_image;
	}

	public String getTitle_color()
	{
		return title_color;
	}

	public int getTitle_size()
	{
		return title_size;
	}

	public void setBackground_alpha(float background_alpha)
	{
		this.background_alpha = background_alpha;
	}

	public void setBackground_color(String background_color)
	{
		this.background_color = background_color;
	}

	public void setBackground_image(List<ImageWrapper> background_image)
	{
		this.background_image = background_image;
	}

	public void setCell_alt_background_pattern_image(List<ImageWrapper> cell_alt_background_pattern_image)
	{
		this.cell_alt_background_pattern_image = cell_alt_background_pattern_image;
	}

	public void setCell_background_pattern_image(List<ImageWrapper> cell_background_pattern_image)
	{
		this.cell_background_pattern_image = cell_background_pattern_image;
	}

	public void setCell_selected_background_pattern_image(List<ImageWrapper> cell_selected_background_pattern_image)
	{
		this.cell_selected_background_pattern_image = cell_selected_background_pattern_image;
	}

	public void setFooter_image(List<ImageWrapper> footer_image)
	{
		this.footer_image = footer_image;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setTitle_background_image(List<ImageWrapper> title_background_image)
	{
		this.title_background_image = title_background_image;
	}

	public void setTitle_color(String title_color)
	{
		this.title_color = title_color;
	}

	public void setTitle_size(int title_size)
	{
		this.title_size = title_size;
	}

	public List<ImageWrapper> getTitle_transition_image()
	{
		return title_transition_image;
	}

	/**
	 * The setter's name drops "_image", but it writes title_transition_image, the same field that
	 * getTitle_transition_image returns.
	 */
	public void setTitle_transition(List<ImageWrapper> title_transition_image)
	{
		this.title_transition_image = title_transition_image;
	}

	@Override
	public void inflate(String json)
	{
		try
		{
			JSONObject obj = new JSONObject(json);
			background_image = DataUtils.inflateArray(obj, "background_image", ImageWrapper.class);
			cell_alt_background_pattern_image = DataUtils.inflateArray(obj, "cell_alt_background_pattern_image", ImageWrapper.class);
			cell_background_pattern_image = DataUtils.inflateArray(obj, "cell_background_pattern_image", ImageWrapper.class);
			// The call is wrapped across two lines but follows the same pattern as the other
			// lists.
			cell_selected_background_pattern_image = DataUtils
					.inflateArray(obj, "cell_selected_background_pattern_image", ImageWrapper.class);
			footer_image = DataUtils.inflateArray(obj, "footer_image", ImageWrapper.class);
			title_background_image = DataUtils.inflateArray(obj, "title_background_image", ImageWrapper.class);
			background_color = obj.optString("background_color");
			title = obj.optString("title");
			// For example, 0.5 in the JSON becomes 0.5f, and a missing key becomes Float.NaN
			// through the cast.
			background_alpha = (float)obj.optDouble("background_alpha");
			title_color = obj.optString("title_color");
			// optInt gives 0 when title_size is missing or not numeric.
			title_size = obj.optInt("title_size");
			// Inflated last, after the scalar fields, with the same key name as the field.
			title_transition_image = DataUtils.inflateArray(obj, "title_transition_image", ImageWrapper.class);
		}
		catch (JSONException e)
		{
			// A malformed string throws from the JSONObject constructor, so no field changes and
			// only the stack trace is printed.
			e.printStackTrace();
		}
	}
}
