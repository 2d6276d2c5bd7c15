/*
 * Shows a form for the details an offers response asks for, then passes the answers to OfferHolder
 * and requests offers again. onCreate restores the offers or fetches them, and inflates a layout
 * whose resource ids are found by reflection. The first onResume builds an input for each
 * requirement of a known type, plus a submit button and a footer. It then starts five image loads,
 * and each one counts down a shared latch. When the latch reaches zero, the form replaces the
 * progress bar and an impression is tracked once. Submitting checks every field, stores the
 * answers and requests offers, and the listener callbacks set a result code and finish.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.util.StateSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.api.data.Requirement;
import com.draratix.android.sdk.api.data.UserInfoForm;
import com.draratix.android.sdk.api.data.Value;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;
import com.draratix.android.sdk.utility.OfferHolder;
import com.draratix.android.sdk.utility.SizeConstraint;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class DraraTixRequiredInformationActivity extends Activity
		implements OfferHolder.OnOffersAvailableResponseReceivedListener
{		
	/**
	 * Created during construction on the main thread, so the image callbacks post their UI changes
	 * here and never touch views from a loader thread.
	 */
	private Handler		_handler = new Handler();
		
	private LinearLayout _infoContainer;
	private LinearLayout _infoBackground;
	private TextView			_titleView;
	private View				_titleBackground;
	private ImageView			_titleTransitionImageView;
	private ScrollView		_scrollView;
	private ProgressBar		_progressView;
	/**
	 * Guards onResume so the form is built and the images are fetched only once per instance, even
	 * though onResume runs again after every pause.
	 */
	private boolean								_populated;
	/**
	 * Display density used to turn dp margins into pixels; at density 2.0 a 10 dp margin becomes
	 * 20 px.
	 */
	private float					_density;
		
	/**
	 * Saved and restored across recreation, so a rotated activity does not report the impression a
	 * second time.
	 */
	private boolean _impressionTracked = false;
	
	private static final String		TAG = DraraTixRequiredInformationActivity.class.getSimpleName();
	private static final String		IMPRESSION_TRACKED = "IMPRESSION_TRACKED"; 
	/**
	 * Fixed ids for the footer image and the submit button, so onResume can find the views that
	 * _populateOfferContainer created. They stay below the 0x500 range handed out by _viewId.
	 */
	private static final int 			FOOTER_IMAGE_ID = 1;
	private static final int 			SUBMIT_IMAGE_ID = 2;
	private static final String		OFFERS_KEY = "OFFERS";
		/**
		 * Requirement type strings compared with Requirement.getType(); any other type gets no
		 * input and is ignored by the value and validation methods.
		 */
		private static final String		REQUIREMENT_LABEL_DATE = "Date";
	private static final String		REQUIREMENT_LABEL_SINGLESELECT = "SingleSelectSet";
	private static final String		REQUIREMENT_LABEL_LOCATION = "Location";
	
	/**
	 * Sized to five in onResume, one count for each image slot: background, title background,
	 * footer, submit button and title transition.
	 */
	private CountDownLatch _imageLatch;
	private View _rootView;

	/**
	 * Static counter for the ids of generated views; it keeps rising across activity instances in
	 * the same process, so ids from an earlier instance are not reused.
	 */
	private static int _viewId = 0x500;
	
	/**
	 * Kept only so populateEnteredInformation can refill the fields after the views have been
	 * built in onResume.
	 */
	private Bundle _savedInstanceState = null;
	
	/**
	 * Offers driving the form; taken from the saved state first, otherwise from OfferHolder's
	 * current offers.
	 */
	OffersAvailableResponse offers = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState_)
	{
		super.onCreate(savedInstanceState_);

		if (null != savedInstanceState_)
		{
			_savedInstanceState = savedInstanceState_;
			_impressionTracked = savedInstanceState_.getBoolean(IMPRESSION_TRACKED, false);
			// The offers are restored before the holder fallback, so a recreated activity keeps
			// the response it was showing.
			offers = (OffersAvailableResponse) savedInstanceState_.getSerializable(OFFERS_KEY);
		}
		
		if (null == offers)
		{
			offers = OfferHolder.getInstance().getCurrentOffers();
		}

		_density = getResources().getDisplayMetrics().density;

		try
		{
			int layoutId = -1;
			int scrollerId = -1;
			int progressId = -1;
			int infoContainerId = -1;
			int infoBackgroundId = -1;
			int titleViewId = -1;
			int titleBackgroundId = -1;
			int titleTransitionId = -1;
			
			// Ids are read from the nested R classes at run time. A missing field throws into the
			// catch below, so the -1 values survive only if the R.layout or R.id class itself is
			// not found.
			Class<?>[] rClasses = Class.forName("com.draratix.android.sdk.R").getDeclaredClasses();
			for (Class<?> classType : rClasses)
			{
				if (classType.getCanonicalName().equals("com.draratix.android.sdk.R.layout"))
				{
					Field layout_field = classType.getDeclaredField("draratix___requiredinfo");
					layoutId = layout_field.getInt(null);
				}
				else if (classType.getCanonicalName().equals("com.draratix.android.sdk.R.id"))
				{
					Field scroller_field = classType.getDeclaredField("draratix___scroller");
					scrollerId = scroller_field.getInt(null);				

					Field progress_field = classType.getDeclaredField("draratix___progress");
					progressId = progress_field.getInt(null);				

					Field info_background_field = classType.getDeclaredField("draratix___info_background");
					infoBackgroundId = info_background_field.getInt(null);				

					Field info_container_field = classType.getDeclaredField("draratix___info_container");
					infoContainerId = info_container_field.getInt(null);				

					Field title_background_field = classType.getDeclaredField("draratix___title_background");
					titleBackgroundId = title_background_field.getInt(null);				

					Field title_field = classType.getDeclaredField("draratix___title");
					titleViewId = title_field.getInt(null);				

					Field title_transition_field = classType.getDeclaredField("draratix___title_transition");
					titleTransitionId = title_transition_field.getInt(null);
				}
			}
			
			if (layoutId != -1 && scrollerId != -1 && progressId != -1 && infoBackgroundId != -1
					&& titleViewId != -1 && infoContainerId != -1 && titleBackgroundId != -1)
			{
				LayoutInflater	inflater = LayoutInflater.from(this);	
				
				// Inflated with no parent; the root view is kept in a field so the whole view tree
				// stays reachable.
				_rootView = inflater.inflate(layoutId, null);
				
				setContentView(_rootView);
				
				_titleView = (TextView)findViewById(titleViewId);
				_titleBackground = findViewById(titleBackgroundId);
				_infoContainer = (LinearLayout)findViewById(infoContainerId);
				_progressView = (ProgressBar) findViewById(progressId);
		    _scrollView = (ScrollView)findViewById(scrollerId);
		    _titleTransitionImageView = (ImageView)findViewById(titleTransitionId);
		    _infoBackground = (LinearLayout)findViewById(infoBackgroundId);
			}
			else
			{
				DraraTixViewUtilities.showProblemToast(this, "Couldn't load ids. Is your project setup correct? The JAR can't be used alone.");
			}
		}
		catch (Exception e)
		{
			DraraTixViewUtilities.showProblemToast(this, "Couldn't load layout. Is your project setup correct? The JAR can't be used alone.");
			e.printStackTrace();
		}

		// Building is left to onResume, which sees this flag as false on its first call.
		_populated = false;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs once per instance; the flag is set before the work so a later resume skips it.
		if (_populated == false)
		{
			_populated = true;
						
			if (null != offers)
			{
				// Inputs are built first, so the footer and submit button exist when findViewById
				// looks them up further down.
				_populateOfferContainer(offers.getRequiredInformation());
				
				if ((null != offers.getUiComponents()) && (null != offers.getUiComponents().getUserInfoForm()))
				{
					final UserInfoForm form = offers.getUiComponents().getUserInfoForm();
					_titleView.setText(form.getTitle());
					_titleView.setTextColor(DraraTixViewUtilities.getColor(1.0f, form.getTitle_color()));
					_titleView.setTextSize(form.getTitle_size());
					// Every branch below calls _imageLoaded exactly once, on failure, on success
					// or straight away when the form has no image, so all five counts are always
					// used up.
					_imageLatch = new CountDownLatch(5);
					// Attempt to load background.
					int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
					// If the background image fails or is missing, the form falls back to a solid
					// colour built from the form's alpha and colour.
					if (null != form.getBackground_image())
					{
						DraraTixViewUtilities.fetchAppropriateImageForSize(form.getBackground_image(), SizeConstraint.forWidth(screenWidth), new ImageCacheManager.OnImageLoadedListener()
						{
							@Override
							public void onLoadFailure(String imageUrl, Object opaqueData)
							{
								// The loader may call back on another thread, so the UI change and
								// the countdown are posted to the main-thread handler.
								_handler.post( new Runnable()
								{
									public void run()
									{
										_infoBackground.setBackgroundColor(DraraTixViewUtilities.getColor(form.getBackground_alpha(), form.getBackground_color()));
										_imageLoaded();
									}
								} );							
							}
						
							@SuppressWarnings("deprecation")
							@Override
							public void onImageLoaded(String imageUrl, Object opaqueData)
							{
								final Image image = (Image)opaqueData;
								Log.v(TAG, "onImageLoaded()");
								_handler.post( new Runnable()
								{
									public void run()
									{
										Log.v(TAG, "run()");
										_infoBackground.setBackgroundDrawable(DraraTixViewUtilities.createSpriteSheetDrawable(image, -1));
										_imageLoaded();
									}
								});							
							}
						});
					}
					else
					{
						_infoBackground.setBackgroundColor(DraraTixViewUtilities.getColor(form.getBackground_alpha(), form.getBackground_color()));						
						_imageLoaded();
					}
					// A failed or missing title background only counts down the latch and leaves
					// the layout's own background in place.
					if (null != form.getTitle_background_image())
					{
						DraraTixViewUtilities.fetchAppropriateImageForSize(form.getTitle_background_image(), SizeConstraint.forWidth(screenWidth), new ImageCacheManager.OnImageLoadedListener()
						{
							@Override
							public void onLoadFailure(String imageUrl, Object opaqueData)
							{
								_handler.post( new Runnable()
								{
									public void run()
									{
										_imageLoaded();
									}
								} );							
							}
						
							@SuppressWarnings("deprecation")
							@Override
							public void onImageLoaded(String imageUrl, Object opaqueData)
							{
								final Image image = (Image)opaqueData;
								Log.v(TAG, "onImageLoaded()");
								_handler.post( new Runnable()
								{
									public void run()
									{
										Log.v(TAG, "run()");
										_titleBackground.setBackgroundDrawable(DraraTixViewUtilities.createSpriteSheetDrawable(image, -1));
										_imageLoaded();
									}
								});							
							}
						});
					}
					else
					{
						_imageLoaded();
					}
					// The footer is looked up by its fixed id; if it is absent, the slot still
					// counts down so the latch can reach zero.
					ImageView footerView = (ImageView)findViewById(FOOTER_IMAGE_ID);
					if (null != form.getFooter_image() && null != footerView)
					{
						DraraTixViewUtilities.fetchAppropriateImageForSize(form.getFooter_image(), SizeConstraint.forWidth(screenWidth), new ImageCacheManager.OnImageLoadedListener()
						{
							@Override
							public void onLoadFailure(String imageUrl, Object opaqueData)
							{
								_handler.post( new Runnable()
								{
									public void run()
									{
										_imageLoaded();
									}
								} );							
							}
						
							@SuppressWarnings("deprecation")
							@Override
							public void onImageLoaded(String imageUrl, Object opaqueData)
							{
								final Image image = (Image)opaqueData;
								Log.v(TAG, "onImageLoaded()");
								_handler.post( new Runnable()
								{
									public void run()
									{
										Log.v(TAG, "run()");
										// Looked up again inside the posted runnable rather than
										// captured from the enclosing method.
										ImageView footerView = (ImageView)findViewById(FOOTER_IMAGE_ID);
										if (null != footerView)
										{
											footerView.setBackgroundDrawable(DraraTixViewUtilities.createSpriteSheetDrawable(image, -1));
										}
										_imageLoaded();
									}
								});							
							}
						});
					}
					else 
					{
						_imageLoaded();
					}
					// Same pattern for the submit button, which _populateOfferContainer created
					// with SUBMIT_IMAGE_ID.
					Button button = (Button)findViewById(SUBMIT_IMAGE_ID);
					if (null != form.getSubmit_button_image() && null != button)
					{
						DraraTixViewUtilities.fetchAppropriateImageForSize(form.getSubmit_button_image(), SizeConstraint.forWidth(screenWidth), new ImageCacheManager.OnImageLoadedListener()
						{
							@Override
							public void onLoadFailure(String imageUrl, Object opaqueData)
							{
								_handler.post( new Runnable()
								{
									public void run()
									{
										Log.v(TAG, "Image [" + imageUrl + "] failed to load");
										_imageLoaded();
									}
								} );							
							}
						
							@SuppressWarnings("deprecation")
							@Override
							public void onImageLoaded(String imageUrl, Object opaqueData)
							{
								_handler.post( new Runnable()
								{
									public void run()
									{
										Image image = (Image)opaqueData;
										Button button = (Button)findViewById(SUBMIT_IMAGE_ID);
										if (null != button)
										{
											// The button is stretched to the full screen width and
											// takes the image's height, using a drawable that
											// changes with button state. For example, a 720 px
											// wide screen and a 96 px image give a 720 by 96
											// button with 10 px padding.
											int width = screenWidth; 
											int height = image.getHeight();                                                       
											button.setBackgroundDrawable(DraraTixViewUtilities.createColorOverlayStatelistDrawableForSize(image, width, height));
											button.setLayoutParams(new LinearLayout.LayoutParams(width, height));                                                       
											button.setPadding(10, 10, 10, 10);
										}
										_imageLoaded();
									}
								});							
							}
						});
					}
					else 
					{
						_imageLoaded();
					}
					// The transition view comes from the layout; if it was not found, the image is
					// still fetched but only the countdown happens.
					if (null != form.getTitle_transition_image())
					{
						DraraTixViewUtilities.fetchAppropriateImageForSize(form.getTitle_transition_image(), SizeConstraint.forWidth(screenWidth), new ImageCacheManager.OnImageLoadedListener()
						{
							@Override
							public void onLoadFailure(String imageUrl, Object opaqueData)
							{
								_handler.post( new Runnable()
								{
									public void run()
									{
										Log.v(TAG, "Image [" + imageUrl + "] failed to load");
										_imageLoaded();
									}
								} );							
							}
						
							@SuppressWarnings("deprecation")
							@Override
							public void onImageLoaded(String imageUrl, Object opaqueData)
							{
								_handler.post( new Runnable()
								{
									public void run()
									{
										Image image = (Image)opaqueData;
										ImageView titleTransitionView = _titleTransitionImageView;
										if (null != titleTransitionView)
										{
											titleTransitionView.setBackgroundDrawable(DraraTixViewUtilities.createSpriteSheetDrawable(image, -1));
										}
										_imageLoaded();
									}
								});							
							}
						});
					}
					else 
					{
						_imageLoaded();
					}
				}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The impression flag and the offers are always saved, and field values only when offers
		// exist, because storeEnteredInformation walks their requirement list.
		outState.putBoolean(IMPRESSION_TRACKED, _impressionTracked);
		outState.putSerializable(OFFERS_KEY, offers);
		if (null != offers)
		{
			storeEnteredInformation(outState);
		}
	}
	
	/**
	 * Saves each field's current text or selected value under the requirement name. An empty text
	 * field saves an empty string, while a group with nothing checked is skipped.
	 */
	private void storeEnteredInformation(Bundle outState)
	{
		for(Requirement field : offers.getRequiredInformation())
		{
			String entered = valueForRequirement(field);
			
			if(null != entered)
			{
				outState.putString(field.getName(), entered);
			}
		}
	}

	/**
	 * Runs at the end of _populateOfferContainer, after the views exist, and writes back each
	 * saved value that matches a requirement name. Values saved as empty strings are written back
	 * unchanged.
	 */
	private void populateEnteredInformation()
	{
		if(_savedInstanceState != null)
		{
			for(Requirement field : offers.getRequiredInformation())
			{
				String entered = _savedInstanceState.getString(field.getName());
				
				if(null != entered)
				{
					setValueForRequirement(entered, field);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Tells the caller the user left the form without submitting.
		setResult(DraraTixHelper.OFFER_CANCELLED, null);
		super.onBackPressed();
	}
	
	private void _populateOfferContainer(final List<Requirement> requiredInformation)
	{
		for (Requirement requirement : requiredInformation)
		{
			// Each requirement records its view id so later lookups can find the input by id. For
			// example, a date field followed by a single-select with three values gets 0x500, then
			// 0x501 for the group and 0x502 to 0x504 for its buttons.
			requirement.setViewId(_viewId++);
			
			TextView labelView = new TextView(this);
			labelView.setText(requirement.getTitle());
			labelView.setTextSize(18);
			labelView.setTextColor(0xFFFFFFFF);
			labelView.setShadowLayer(1.0f, 1.0f, 1.0f, 0xFF000000);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins((int)(10.0f * _density), (int)(5.0f * _density), 0, (int)(5.0f * _density));
			
			// The type decides the widget; a requirement of any other type gets an id but no label
			// or input.
			if(requirement.getType().equals(REQUIREMENT_LABEL_DATE))
			{
				final EditText editText = new EditText(this);
				editText.setContentDescription(requirement.getName());
				editText.setTag(requirement);
				editText.setId(requirement.getViewId());
				// Not focusable, so the soft keyboard never opens; a tap opens the date picker
				// instead, and only the picker fills the field.
				editText.setFocusable(false);
				editText.setFocusableInTouchMode(false);
				editText.setClickable(true);
				editText.setHint("Tap to select date...");
					
				editText.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View clickedView)
					{
						final Calendar cal = Calendar.getInstance();
						
						DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
						{
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
							{
								// Date takes years from 1900 and months from zero, matching the
								// picker's month index. Picking 1990, month index 4, day 7 gives
								// "1990-05-07".
								editText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(year - 1900, monthOfYear, dayOfMonth)));
							}	
						};
						
						// Default of current date (today), minus 30 years.
						DatePickerDialog dialog = new DatePickerDialog(DraraTixRequiredInformationActivity.this, dateSetListener, (cal.get(Calendar.YEAR) - 30), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
						// Uses the loop's requirement, which the listener captures, so each dialog
						// shows its own field's title.
						dialog.setTitle(requirement.getTitle());
						dialog.show();
					}
				});
				
				LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				editParams.setMargins((int)(10.0f * _density), (int)(5.0f * _density), (int)(10.0f * _density), (int)(5.0f * _density));
				
				_infoContainer.addView(labelView, layoutParams);			
				_infoContainer.addView(editText, editParams);
			}
			else if(requirement.getType().equals(REQUIREMENT_LABEL_SINGLESELECT))
			{
				RadioGroup radioGroup = new RadioGroup(this);
				radioGroup.setTag(requirement);
				radioGroup.setId(requirement.getViewId());
		
				for (Value val : requirement.getValues())
				{
					RadioButton radio = new RadioButton(this);
					radio.setId(_viewId++);
					radio.setText(val.getLabel());
					// The tag holds the value string, which valueForRequirement returns and
					// setValueForRequirement matches against.
					radio.setTag(val.getValue());
					radioGroup.addView(radio);
				}
					
				_infoContainer.addView(labelView, layoutParams);				
				// The label and the group share the same layout params object, so both get the
				// same wrap-content size and margins.
				_infoContainer.addView(radioGroup, layoutParams);
			}
			else if(requirement.getType().equals(REQUIREMENT_LABEL_LOCATION))
			{
				// Clears any earlier postal code; _testRequiredInformationEntered sets it again
				// only when a non-empty value is submitted.
				DraraTixHelper.getInstance().setEnteredPostalCode(null);
				EditText zipText = new EditText(this);
				zipText.setTag(requirement);
				zipText.setContentDescription(REQUIREMENT_LABEL_LOCATION);
				zipText.setId(requirement.getViewId());
				zipText.setHint("Tap to enter zip code...");
				zipText.setSingleLine(true);
				zipText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				zipText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			
				LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				editParams.setMargins((int)(10.0f * _density), (int)(5.0f * _density), (int)(10.0f * _density), (int)(5.0f * _density));
			
				_infoContainer.addView(labelView,layoutParams);
				_infoContainer.addView(zipText, editParams);
			}
		}
					
		Button submitButton = new Button(this);
		submitButton.setId(SUBMIT_IMAGE_ID);
		submitButton.setText("Submit");
		// White text while pressed and black in every other state; StateSet.WILD_CARD matches
		// every state left over.
		submitButton.setTextColor(new ColorStateList(new int[][] {  new int[] { android.R.attr.state_pressed }, StateSet.WILD_CARD },  new int[] {  0xffffffff,  0xff000000 }));
		submitButton.setTextSize(16.0f);
		submitButton.setShadowLayer(1, 1, 1, 0xff888888);
	  submitButton.setOnClickListener(new Button.OnClickListener()
	  {
			@Override
			public void onClick(View v)
			{
				// Checks the same list the views were built from, so every requirement has a
				// matching view id.
				_testRequiredInformationEntered(requiredInformation);
			}
		});
	  LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	  llp.setMargins((int)(10.0f * _density), 0, (int)(10.0f * _density), 0);
	  llp.gravity = Gravity.CENTER_HORIZONTAL;
	  _infoContainer.addView(submitButton, llp);
	  
	  ImageView footerView = new ImageView(this);
	  footerView.setId(FOOTER_IMAGE_ID);
	  LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	  dlp.gravity = Gravity.CENTER_HORIZONTAL;
	  _infoContainer.addView(footerView, dlp);
	  
	  // Must come last, because setValueForRequirement finds the inputs by the ids assigned above.
	  populateEnteredInformation();
	}	
	
	protected void setValueForRequirement(String value, Requirement requirement)
	{
		// Date and location share a text path. This assumes the view exists, so a requirement
		// saved without being built would fail here.
		if (requirement.getType().equals(REQUIREMENT_LABEL_DATE) || requirement.getType().equals(REQUIREMENT_LABEL_LOCATION))
		{		
			EditText editText = (EditText)findViewById(requirement.getViewId());
				
			editText.setText(value);
		}
		else if (requirement.getType().equals(REQUIREMENT_LABEL_SINGLESELECT))
		{
			RadioGroup radioGroup = (RadioGroup)findViewById(requirement.getViewId());	

			for(int countIndex = 0; countIndex < radioGroup.getChildCount(); countIndex++)
			{
				RadioButton currentButton = (RadioButton)radioGroup.getChildAt(countIndex);
				
				// Selects the first button whose tag equals the saved value; if none match, the
				// group stays unchecked.
				if(currentButton.getTag().equals(value))
				{
					currentButton.setChecked(true);
				
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the field's text for date and location, the tag of the first checked button for a
	 * single-select, and null for any other type or an unchecked group.
	 */
	protected String valueForRequirement(Requirement requirement)
	{
		String result = null;
		
		if (requirement.getType().equals(REQUIREMENT_LABEL_DATE) || requirement.getType().equals(REQUIREMENT_LABEL_LOCATION))
		{		
			EditText editText = (EditText)findViewById(requirement.getViewId());
			// Only the text path checks for a missing view; the radio path below assumes the group
			// exists.
			if (null != editText)
			{
				result = editText.getText().toString();
			}
		}
		else if (requirement.getType().equals(REQUIREMENT_LABEL_SINGLESELECT))
		{
			RadioGroup radioGroup = (RadioGroup)findViewById(requirement.getViewId());
			
			for(int countIndex = 0; countIndex < radioGroup.getChildCount(); countIndex++)
			{
				RadioButton currentButton = (RadioButton)radioGroup.getChildAt(countIndex);
				
				if(currentButton.isChecked())
				{
					result = (String)currentButton.getTag();
					
					break;
				}
			}
		}
		
		return result;
	}
	
	protected void _testRequiredInformationEntered(final List<Requirement> requiredInformation)
	{
		boolean enteredAllInfo = true;
		
		Map<String, String> enteredRequirements = new HashMap<String, String>();
		
		// Checking stops at the first missing field, so only one name is logged. The location
		// value goes to DraraTixHelper and is not added to the map.
		for (Requirement requirement : requiredInformation)
		{
			String entered = valueForRequirement(requirement);
			// Date and location need non-empty text, while a single-select only needs some button
			// checked.
			if (requirement.getType().equals(REQUIREMENT_LABEL_DATE))
			{					
				if (entered == null || entered.length() <= 0)
				{
					// Not filled in.
					enteredAllInfo = false;
					Log.v(TAG, "Requirement not entered: " + requirement.getName());
					break;
				}
				else
				{
					// Store for later.
					enteredRequirements.put(requirement.getName(), entered);
				}
			}
			else if (requirement.getType().equals(REQUIREMENT_LABEL_SINGLESELECT))
			{
				// Make sure something is checked.
				if (entered == null)
				{
					// Not filled in.
					enteredAllInfo = false;
					Log.v(TAG, "Requirement not entered: " + requirement.getName());
					break;
				}
				else
				{
					// Store for later
					enteredRequirements.put(requirement.getName(), entered);
				}						
			}
			else if (requirement.getType().equals(REQUIREMENT_LABEL_LOCATION))
			{									
				if (entered == null || entered.length() <= 0)
				{
					enteredAllInfo = false;
					Log.v(TAG, "Requirement not entered or incorrect length: " + requirement.getType() + " : " + entered);
					break;
				}
				else
				{
					DraraTixHelper.getInstance().setEnteredPostalCode(entered);
				}
			}
		}
		
		// Nothing is sent unless every field passed; the user then sees a toast and the form stays
		// open.
		if (enteredAllInfo)
		{	
			OfferHolder offerHolder = OfferHolder.getInstance();
			
			// Marks the current offers as shown before adding the answers and asking for new
			// offers. This activity is passed in and implements the callbacks further down.
			offerHolder.offersHaveBeenShown();
			
			Set<String> keySet = enteredRequirements.keySet();

			for(String requirementName : keySet)
			{
				offerHolder.addToRequiredInformation(requirementName, enteredRequirements.get(requirementName));
			}

			offerHolder.requestOffers(this, false);
		}
		else
		{
			Toast.makeText(this, "Please fill in all fields.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Warms the image cache before the form opens. Each image is fetched for both the screen's
	 * width and its height, so both orientations are cached; the submit image uses sizes 20 px
	 * smaller. The title transition image is not fetched here.
	 */
	public static void preloadRequiredImages(Context context_, OffersAvailableResponse response_)
	{
		Display display = ((WindowManager)context_.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// Nothing is fetched when the response has no UI components or no user info form.
		if ((null != response_.getUiComponents()) && (null != response_.getUiComponents().getUserInfoForm()))
		{
			UserInfoForm form = response_.getUiComponents().getUserInfoForm();
			// Attempt to load background.
			if (null != form.getBackground_image())
			{
				DraraTixViewUtilities.fetchAppropriateImageForSize(form.getBackground_image(), SizeConstraint.forWidth(screenWidth), null);
				DraraTixViewUtilities.fetchAppropriateImageForSize(form.getBackground_image(), SizeConstraint.forWidth(screenHeight), null);
			}
			if (null != form.getFooter_image())
			{
				DraraTixViewUtilities.fetchAppropriateImageForSize(form.getFooter_image(), SizeConstraint.forWidth(screenWidth), null);
				DraraTixViewUtilities.fetchAppropriateImageForSize(form.getFooter_image(), SizeConstraint.forWidth(screenHeight), null);
			}
			if (null != form.getSubmit_button_image())
			{
				DraraTixViewUtilities.fetchAppropriateImageForSize(form.getSubmit_button_image(), SizeConstraint.forWidth(screenWidth - 20), null);
				DraraTixViewUtilities.fetchAppropriateImageForSize(form.getSubmit_button_image(), SizeConstraint.forWidth(screenHeight - 20), null);
			}
			if (null != form.getTitle_background_image())
			{
				DraraTixViewUtilities.fetchAppropriateImageForSize(form.getTitle_background_image(), SizeConstraint.forWidth(screenWidth), null);
				DraraTixViewUtilities.fetchAppropriateImageForSize(form.getTitle_background_image(), SizeConstraint.forWidth(screenHeight), null);
			}
		}
		
	}
	
	/**
	 * Called on the main thread by each of the five image slots. The fifth call reveals the form
	 * and tracks the impression unless a restored flag says it already happened.
	 */
	protected void _imageLoaded()
	{
		Log.v(TAG, "Image loaded");
		_imageLatch.countDown();
		
		// A count reaching zero only on the last of the five calls means the progress bar stays up
		// until every slot has finished, whether it loaded or failed.
		if (0 == _imageLatch.getCount())
		{
			if (false == _impressionTracked)
			{
				_impressionTracked = true;
				ApiHelper apiHelper = ApiHelper.getInstance(DraraTixRequiredInformationActivity.this);
				apiHelper.trackImpression("userInfo", null, null, 0, 0, 0, 0);
			}
			_scrollView.setVisibility(View.VISIBLE);
			_progressView.setVisibility(View.GONE);
		}
		else
		{
			Log.v(TAG, " - " + _imageLatch.getCount() + " left");
		}
	}

	@Override
	public void onOffersAvailable(OffersAvailableResponse response)
	{
		// Code 5 is returned both when offers arrive and when there are none, so the caller cannot
		// tell the two apart by result code.
		this.setResult(5);
		finish();
	}

	@Override
	public void onError(int errorType)
	{
		// The error type is passed back unchanged as the activity result.
		this.setResult(errorType);
		finish();
	}

	@Override
	public void onNoOffersAvailable(OffersAvailableResponse response)
	{
		this.setResult(5);
		finish();
	}
}
