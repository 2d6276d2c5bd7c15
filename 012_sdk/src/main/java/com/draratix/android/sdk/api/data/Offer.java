/*
 * Carries one offer: its identity and text, reward details, notification wording, wrapped image
 * lists for banners, buttons, icons and reward images, and its splash screens. inflate fills all
 * of these from a JSON object except transactionId, which only its setter changes. Some keys
 * differ from the field names, and the two notification fields have fixed defaults when their keys
 * are missing.
 */
package com.draratix.android.sdk.api.data;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Offer class that represents an DraraTix offer object.
 *
 */
public class Offer implements Serializable, FromJson
{
	private static final long serialVersionUID = 6088232258749723001L;

	private String id;
	private String title;
	private String description;
	private String type;
	private String rewardId;
	private String rewardTitle;
	private String rewardToken;
	private int rewardQuantity;
	private String notificationTitle;
	private String notificationBody;
	/**
	 * The image lists hold ImageWrapper elements because each JSON item wraps its image under an
	 * "image" key.
	 */
	private List<ImageWrapper> rewardImages;
	private List<ImageWrapper> banners;
	private List<ImageWrapper> buttons;
	private List<ImageWrapper> icons;
	/**
	 * The splash activity reads these when a response holds exactly one offer with at least one
	 * splash screen.
	 */
	private List<SplashScreen> splashScreens;

	/**
	 * Not read by inflate; only setTransactionId changes it.
	 */
	private String transactionId;

	public String getId()
    {
		return id;
	}

	public String getTitle()
    {
		return title;
	}

	public String getDescription()
    {
		return description;
	}

	public String getType()
    {
		return type;
	}

	public String getRewardId()
	{
		return rewardId;
	}

	public String getRewardTitle()
	{
		return rewardTitle;
	}

	public List<ImageWrapper> getRewardImages()
	{
		return rewardImages;
	}

	public List<ImageWrapper> getBanners()
	{
		return banners;
	}

	public List<ImageWrapper> getButtons()
	{
		return buttons;
	}

	public List<ImageWrapper> getIcons()
	{
		return icons;
	}

	public List<SplashScreen> getSplashScreens()
	{
		return splashScreens;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setRewardId(String rewardId)
	{
		this.rewardId = rewardId;
	}

	public void setRewardTitle(String rewardTitle)
	{
		this.rewardTitle = rewardTitle;
	}

	public void setRewardImages(List<ImageWrapper> rewardImages)
	{
		this.rewardImages = rewardImages;
	}

	public void setBanners(List<ImageWrapper> banners)
	{
		this.banners = banners;
	}

	public void setButtons(List<ImageWrapper> buttons)
	{
		this.buttons = buttons;
	}

	public void setIcons(List<ImageWrapper> icons)
	{
		this.icons = icons;
	}

	public void setSplashScreens(List<SplashScreen> splashScreens)
	{
		this.splashScreens = splashScreens;
	}

	@Override public void inflate(String json)
	{
		try
		{
			JSONObject obj = new JSONObject(json);
			// The lists are inflated first, through DataUtils.inflateArray with their element
			// class.
			banners = DataUtils.inflateArray(obj, "banners", ImageWrapper.class);
			// The JSON key is "reward_image", singular, while the field is rewardImages.
			rewardImages = DataUtils.inflateArray(obj, "reward_image", ImageWrapper.class);
			buttons = DataUtils.inflateArray(obj, "buttons", ImageWrapper.class);
			icons = DataUtils.inflateArray(obj, "icons", ImageWrapper.class);
			splashScreens = DataUtils.inflateArray(obj, "splash_screens", SplashScreen.class);
			id = obj.optString("id");
			title = obj.optString("title");
			description = obj.optString("description");
			type = obj.optString("type");
			rewardId = obj.optString("reward_id");
			// rewardTitle reads the "reward_text" key.
			rewardTitle = obj.optString("reward_text");
			// optInt yields 0 for a missing or non-numeric quantity.
			rewardQuantity = obj.optInt("reward_quantity");
			// Read from "reward_token", the one reward field whose getter and setter sit at the
			// end of the class.
			rewardToken = obj.optString("reward_token");
			// Only these two fields have explicit fallbacks, which optString returns when the key
			// is absent.
			notificationTitle = obj.optString("notification_title", "Tap to Claim Your Reward");
			notificationBody = obj.optString("notification_body", "Application Install Complete");
		}
		catch (JSONException e)
		{
			// If the text is not a JSON object, the constructor throws before any field is
			// touched, so the offer keeps its earlier values.
			e.printStackTrace();
		}
	}

	public String getTransactionId()
	{
		return transactionId;
	}

	public void setTransactionId(String transactionId)
	{
		this.transactionId = transactionId;
	}

	public int getRewardQuantity()
	{
		return rewardQuantity;
	}

	public void setRewardQuantity(int rewardQuantity)
	{
		this.rewardQuantity = rewardQuantity;
	}

	public String getNotificationTitle()
	{
		return notificationTitle;
	}

	public void setNotificationTitle(String notificationTitle)
	{
		this.notificationTitle = notificationTitle;
	}

	public String getNotificationBody()
	{
		return notificationBody;
	}

	public void setNotificationBody(String notificationBody)
	{
		this.notificationBody = notificationBody;
	}

	public String getRewardToken()
	{
		return rewardToken;
	}

	public void setRewardToken(String rewardToken)
	{
		this.rewardToken = rewardToken;
	}
}
