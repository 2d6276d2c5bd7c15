/*
 * Groups the UI pieces an offers response can carry. inflate parses one JSON object and fills four
 * lists (icons, buttons, banners, splash screens) through DataUtils.inflateArray and four single
 * objects through DataUtils.inflate, each from its own key. The nested WebViewLoadingScreen is
 * parsed the same way and holds an image list and a background colour string. Callers read the
 * results through plain getters, and the parent's only link to the child is the field that holds
 * it.
 */
package com.draratix.android.sdk.api.data;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UiComponents implements Serializable, FromJson {

	private static final long serialVersionUID = 5206433102826218669L;
	
	private List<ImageWrapper> icons;
	private List<ImageWrapper> buttons;
	private List<ImageWrapper> banners;
	private List<SplashScreen> splashScreens;
	private UserInfoForm userInfoForm;
	private OfferList offerList;
	private NoOffer noOffer;
	/**
	 * Assigned only through setWebViewLoadingScreen, which inflate also uses;
	 * OffersAvailableResponse reads it to decide whether a loading screen exists.
	 */
	private WebViewLoadingScreen webViewLoadingScreen;
	
	public List<ImageWrapper> getBanners() {
		return banners;
	}
	
	public List<ImageWrapper> getButtons() {
		return buttons;
	}
	
	public List<ImageWrapper> getIcons() {
		return icons;
	}
	
	public List<SplashScreen> getSplashScreens() {
		return splashScreens;
	}
	
	public void setBanners(List<ImageWrapper> banners) {
		this.banners = banners;
	}
	
	public void setButtons(List<ImageWrapper> buttons) {
		this.buttons = buttons;
	}
	
	public void setIcons(List<ImageWrapper> icons) {
		this.icons = icons;
	}
	
	public void setSplashScreens(List<SplashScreen> splashScreens) {
		this.splashScreens = splashScreens;
	}
	
	public void setUserInfoForm(UserInfoForm form) {
		this.userInfoForm = form;
	}
	
	public UserInfoForm getUserInfoForm() {
		return userInfoForm;
	}
	
	public OfferList getOfferList() {
		return offerList;
	}
	
	public void setOfferList(OfferList offerList) {
		this.offerList = offerList;
	}
	
	public NoOffer getNoOffer() {
		return noOffer;
	}
	
	public void setNoOffer(NoOffer noOffer) {
		this.noOffer = noOffer;
	}
	
	public WebViewLoadingScreen getWebViewLoadingScreen() {
		return webViewLoadingScreen;
	}
	
	public void setWebViewLoadingScreen(WebViewLoadingScreen mWebViewLoadingScreen) {
		webViewLoadingScreen = mWebViewLoadingScreen;
	}

	
	@Override
	public void inflate(String inflatable) {
		try {
			// Parsing happens before any assignment, so a malformed string leaves all eight fields
			// unchanged and only prints the stack trace.
			JSONObject jo = new JSONObject(inflatable);
			this.icons = DataUtils.inflateArray(jo, "icons", ImageWrapper.class);
			this.buttons = DataUtils.inflateArray(jo, "buttons", ImageWrapper.class);
			this.banners = DataUtils.inflateArray(jo, "banners", ImageWrapper.class);
			this.splashScreens = DataUtils.inflateArray(jo, "splash_screens", SplashScreen.class);
			this.userInfoForm = DataUtils.inflate(jo.optString("user_info_form"), UserInfoForm.class);
			this.noOffer = DataUtils.inflate(jo.optString("no_offer"), NoOffer.class);
			this.offerList = DataUtils.inflate(jo.optString("offer_list"), OfferList.class);
			// The JSON key here is web_loading_screen, which differs from the field name; every
			// other key in this method is its field name in snake case.
			this.setWebViewLoadingScreen( DataUtils.inflate(jo.optString("web_loading_screen"), WebViewLoadingScreen.class));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Settings for the screen shown while a web view loads: an image list read from the image key
	 * and a colour string read from background_color.
	 */
	public  static class WebViewLoadingScreen implements Serializable, FromJson {


		private static final long serialVersionUID = 3494202176795409606L;
		
		private List<ImageWrapper> webLoadingScreenImage;
		private String webLoadingBackgroundColorString;


		public List<ImageWrapper> getWebLoadingScreenImage() {
			return webLoadingScreenImage;
		}
		public void setWebLoadingScreenImage(List<ImageWrapper> webLoadingScreenImage) {
			this.webLoadingScreenImage = webLoadingScreenImage;
		}
		public String getWebLoadingBackgroundColorString() {
			return webLoadingBackgroundColorString;
		}
		public void setWebLoadingBackgroundColorString(String webLoadingBackgroundColorString) {
			this.webLoadingBackgroundColorString = webLoadingBackgroundColorString;
		}
		@Override
		public void inflate(String inflatable) {
			try {
				JSONObject jo = new JSONObject(inflatable);
				this.setWebLoadingScreenImage(DataUtils.inflateArray(jo, "image", ImageWrapper.class));
				// The colour is kept as the raw string from the JSON; nothing here checks or
				// converts it.
				this.setWebLoadingBackgroundColorString(jo.optString("background_color"));
			}
			catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
	}
}
