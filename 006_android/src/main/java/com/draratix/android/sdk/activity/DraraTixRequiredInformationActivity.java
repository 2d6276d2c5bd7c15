/*
 * Builds a data-driven form from the current offers response so the user can supply missing
 * required information, then resubmits it to ask for offers again. onCreate assembles the view
 * tree in code: a centered spinner sits over a hidden scroll view holding the title, header image,
 * one label and input per requirement, a submit button and a footer image. Five image slots
 * (background, title background, footer, submit button, title transition) each report through
 * onImageReady, and the scroll view replaces the spinner once the pending count reaches zero. On
 * submit, answers are read back from the views by tag, copied into the offer holder, and a new
 * offer request is sent. Its callback sets the activity result and finishes.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.StateSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.api.data.Requirement;
import com.draratix.android.sdk.api.data.UserInfoForm;
import com.draratix.android.sdk.api.data.Value;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;
import com.draratix.android.sdk.utility.SizeConstraint;
import com.draratix.android.sdk.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reports its outcome to the caller through setResult with DraraTixHelper codes: OFFER_CANCELLED,
 * REQUIRED_INFO_ENTERED, or REQUIRED_INFO_BACK_PRESS together with the launching intent.
 */
public class DraraTixRequiredInformationActivity
  extends Activity
{
  private LinearLayout contentLayout;
  private RelativeLayout rootLayout;
  /**
   * Package-private so the image callbacks, which hold a reference to the activity, can set its
   * background.
   */
  LinearLayout formContainer;
  FrameLayout titleFrame;
  private ScrollView scrollView;
  private TextView titleView;
  Button submitButton;
  ImageView headerImage;
  ImageView footerImage;
  private ProgressBar progressBar;
  /**
   * One params object, match-parent in both directions, used both for formContainer and for
   * setContentView.
   */
  private RelativeLayout.LayoutParams rootLayoutParams;
  private DatePickerDialog datePickerDialog;
  /**
   * A single Calendar shared by every date dialog callback; each callback clears it before setting
   * the picked day.
   */
  private Calendar calendar;
  /**
   * Seeds each new date dialog and is overwritten by each pick, so all date fields share the last
   * chosen date as their starting point.
   */
  private SelectedDate selectedDate;
  /**
   * Ids for generated requirement views count up from here, staying clear of the fixed ids 1 to 9
   * given to the static views.
   */
  private int nextViewId = 1280;
  // Number of form images to wait for before the form is shown
  private int pendingImageCount = 5;
  /**
   * Display density used to turn dp margins into pixels; at density 2.0 a 10 dp margin becomes
   * (int)(10 * 2.0) = 20 px.
   */
  float density;
  /**
   * Set when a submission starts, so repeated taps do not send more requests; onStop clears it.
   */
  private boolean submitting = false;
  
  /**
   * Current offers taken from the offer holder in onCreate; it supplies both the requirement list
   * and the form styling.
   */
  private OffersAvailableResponse offersResponse = null;
  
  /**
   * Receives the answer to the resubmission started by the submit button; every outcome closes
   * this screen.
   */
  private OnOffersAvailableBaseImpl responseListener = new OnOffersAvailableResponseImpl(new OnOffersAvailableResponseListener()
  {
    public final void onError(int statusCode, Exception exception)
    {
      Utils.assertRunningOnMainThread();
      

      // A failed request ends the flow as a cancelled offer.
      DraraTixRequiredInformationActivity.this.setResult(DraraTixHelper.OFFER_CANCELLED);
      DraraTixRequiredInformationActivity.this.finish();
    }
    
    public final void onOffersAvailable(OffersAvailableResponse offersAvailableResponse)
    {
      Utils.assertRunningOnMainThread();
      

      DraraTixRequiredInformationActivity.this.setResult(DraraTixHelper.REQUIRED_INFO_ENTERED);
      DraraTixRequiredInformationActivity.this.finish();
    }
    
    public final void onNoOffersAvailable(OffersAvailableResponse offersAvailableResponse)
    {
      Utils.assertRunningOnMainThread();
      
      // An empty answer still counts as information entered, because the user's data was accepted
      // and sent.
      DraraTixRequiredInformationActivity.this.setResult(DraraTixHelper.REQUIRED_INFO_ENTERED);
      DraraTixRequiredInformationActivity.this.finish();
    }
  });
  
  /**
   * Bails out before building any views if the helper or offer holder is missing, if the activity
   * is being recreated from saved state, or if no offers are held. Otherwise it builds the layout,
   * starts the five image slots, and sends an impression event.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.density = getResources().getDisplayMetrics().density;
    if (DraraTixHelper.getInstance() == null)
    {
      DraraTixLog.w("Cancelling offer because DraraTixHelper is null.");
      
      setResult(DraraTixHelper.OFFER_CANCELLED);
      finish();
      
      return;
    }
    if (DependencyHolder.getInstance().getDraraTixOfferHolder() == null)
    {
      DraraTixLog.w("DraraTixOfferHolder instance is null when creating DraraTixOfferViewerActivity. Cancelling offer.");
      setResult(DraraTixHelper.OFFER_CANCELLED);
      finish();
      return;
    }
    // A non-null bundle means the system destroyed and recreated the activity; the form is not
    // restored, and the offer is cancelled instead.
    if (savedInstanceState != null)
    {
      DraraTixLog.d("Cancelling offer because activity was destroyed.");
      setResult(DraraTixHelper.OFFER_CANCELLED);
      finish();
      return;
    }
    this.offersResponse = DependencyHolder.getInstance().getDraraTixOfferHolder().getCurrentOffers();
    if (this.offersResponse == null)
    {
      // The error code and message go to the event tracker. No result is set, so the caller
      // receives the platform's default cancelled result.
      DependencyHolder.getInstance().eventTracker.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError,"Offer is null inside the bundle",5);

      finish();
      return;
    }
    this.calendar = Calendar.getInstance();
    // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so date dialogs first open on
    // today's day and month, 20 years back.
    this.selectedDate = new SelectedDate(this.calendar.get(1) - 20, this.calendar.get(2), this.calendar.get(5));
    
    this.rootLayout = new RelativeLayout(this);
    this.rootLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
    

    this.formContainer = new LinearLayout(this);
    this.formContainer.setId(1);
    this.formContainer.setOrientation(1);
    this.formContainer.setLayoutParams(this.rootLayoutParams);
    this.rootLayout.addView(this.formContainer);
    

    LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-1, -2);
    this.scrollView = new ScrollView(this);
    this.scrollView.setId(2);
    this.scrollView.setFillViewport(true);
    this.scrollView.setScrollContainer(false);
    // Kept hidden until onImageReady has counted down every image slot; the progress bar is shown
    // meanwhile.
    this.scrollView.setVisibility(View.GONE);
    this.scrollView.setLayoutParams(localLayoutParams1);
    this.formContainer.addView(this.scrollView);
    

    this.contentLayout = new LinearLayout(this);
    this.contentLayout.setId(3);
    this.contentLayout.setOrientation(1);
    this.contentLayout.setLayoutParams(localLayoutParams1);
    this.scrollView.addView(this.contentLayout);
    
    this.titleFrame = new FrameLayout(this);
    this.titleFrame.setId(4);
    this.titleFrame.setLayoutParams(localLayoutParams1);
    this.contentLayout.addView(this.titleFrame);
    
    FrameLayout.LayoutParams localLayoutParams2 = new FrameLayout.LayoutParams(-2, -2);
    // Gravity 17 is CENTER, so the title is centered in its frame.
    localLayoutParams2.gravity = 17;
    this.titleView = new TextView(this);
    this.titleView.setId(5);
    this.titleView.setGravity(17);
    this.titleView.setPadding(0, DraraTixViewUtilities.convertDpToPixel(15, this), 0, DraraTixViewUtilities.convertDpToPixel(15, this));
    this.titleView.setLayoutParams(localLayoutParams2);
    this.titleFrame.addView(this.titleView);
    

    this.headerImage = new ImageView(this);
    this.headerImage.setId(6);
    this.headerImage.setContentDescription(null);
    this.headerImage.setLayoutParams(localLayoutParams1);
    this.contentLayout.addView(this.headerImage);
    
    RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
    // Rules 15 and 14 center the spinner vertically and horizontally in the root layout.
    localLayoutParams3.addRule(15);
    localLayoutParams3.addRule(14);
    this.progressBar = new ProgressBar(this, null, 16842874);
    this.progressBar.setId(7);
    this.progressBar.setIndeterminate(true);
    this.progressBar.setLayoutParams(localLayoutParams3);
    this.rootLayout.addView(this.progressBar);
    // Requirement views are added after the title frame and header image, so they appear below
    // them and above the submit button and footer that addRequirementViews appends.
    if (this.offersResponse != null)
    {
      addRequirementViews(this.offersResponse.requiredInformation);
      // Without a userInfoForm no image slot reports, so the count never reaches zero from here.
      if ((this.offersResponse.uiComponents != null) && (this.offersResponse.uiComponents.userInfoForm != null))
      {
        final UserInfoForm localUserInfoForm = this.offersResponse.uiComponents.userInfoForm;
        
        Utils.assertRunningOnMainThread();
        

        final DraraTixRequiredInformationActivity activity = this;
        this.titleView.setText(localUserInfoForm.title);
        this.titleView.setTextColor(DraraTixViewUtilities.getColor(1.0F, localUserInfoForm.title_color));
        this.titleView.setTextSize(localUserInfoForm.title_size);
        
        // Screen width is the size constraint for every image fetched below.
        int i = DraraTixViewUtilities.displayWidth(this);
        
        // Each of the five slots must call onImageReady exactly once, whether the image loads,
        // fails, or is absent; otherwise the form stays hidden.
        if (localUserInfoForm.background_image != null)
        {
          DraraTixViewUtilities.fetchAppropriateImageForSize(localUserInfoForm.background_image, SizeConstraint.forWidth(i), new ImageCacheManager.OnImageLoadedListener()
          {
            public final void onImageLoaded(String url, Object obj)
            {
              final Image localImage = (Image)obj;
              
              DraraTixLog.v("onImageLoaded()");
              // Load callbacks may arrive off the main thread; view changes and onImageReady
              // require the main thread, so the work is posted there.
              activity.runOnUiThread(new Runnable()
              {
                public final void run()
                {
                  DraraTixLog.v("run()");
                  // The callback delivers image metadata only; the bitmap is read back from the
                  // cache by URL.
                  Bitmap localBitmap = ImageCacheManager.getInstance().getBitmapFromCache(localImage.url);
                  
                  activity.formContainer.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(localImage, -1, localBitmap));
                  
                  activity.onImageReady();
                }
              });
            }
            
            public final void onLoadFailure(String url, Object obj)
            {
              activity.runOnUiThread(new Runnable()
              {
                public final void run()
                {
                  // On failure the configured background color and alpha are used instead, and the
                  // slot is still counted.
                  activity.formContainer.setBackgroundColor(DraraTixViewUtilities.getColor(localUserInfoForm.background_alpha, localUserInfoForm.background_color));

                  activity.onImageReady();
                }
              });
            }
          });
        }
        else
        {
          this.formContainer.setBackgroundColor(DraraTixViewUtilities.getColor(localUserInfoForm.background_alpha, localUserInfoForm.background_color));

          onImageReady();
        }
        if (localUserInfoForm.title_background_image != null)
        {
          DraraTixViewUtilities.fetchAppropriateImageForSize(localUserInfoForm.title_background_image, SizeConstraint.forWidth(i), new ImageCacheManager.OnImageLoadedListener()
          {
            public final void onImageLoaded(String url, Object obj)
            {
              final Image localImage = (Image)obj;
              
              DraraTixLog.v("onImageLoaded()");
              activity.runOnUiThread(new Runnable()
              {
                public final void run()
                {
                  DraraTixLog.v("run()");
                  Bitmap localBitmap = ImageCacheManager.getInstance().getBitmapFromCache(localImage.url);
                  
                  activity.titleFrame.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(localImage, -1, localBitmap));
                  
                  activity.onImageReady();
                }
              });
            }
            
            public final void onLoadFailure(String url, Object obj)
            {
              activity.runOnUiThread(new Runnable()
              {
                public final void run()
                {
                  // A failed title background leaves the frame unstyled, but the slot is still
                  // counted.
                  activity.onImageReady();
                }
              });
            }
          });
        }
        else
        {
          onImageReady();
        }
        if (localUserInfoForm.footer_image != null)
        {
          // The footer, submit-button and title-transition slots use the named listener classes
          // below, which post their work to the UI thread.
          DraraTixViewUtilities.fetchAppropriateImageForSize(localUserInfoForm.footer_image, SizeConstraint.forWidth(i), new FooterImageListener(activity));
        }
        else
        {
          onImageReady();
        }
        if (localUserInfoForm.submit_button_image != null)
        {
          DraraTixViewUtilities.fetchAppropriateImageForSize(localUserInfoForm.submit_button_image, SizeConstraint.forWidth(i), new SubmitButtonImageListener(activity));
        }
        else
        {
          onImageReady();
        }
        if (localUserInfoForm.title_transition_image != null)
        {
          DraraTixViewUtilities.fetchAppropriateImageForSize(localUserInfoForm.title_transition_image, SizeConstraint.forWidth(i), new HeaderImageListener(activity));
        }
        else
        {
          onImageReady();
        }
      }
    }
    setContentView(this.rootLayout, this.rootLayoutParams);
    
    // Records that the user-info screen was displayed.
    DependencyHolder.getInstance().eventTracker.sendTrackImpression("userInfo",null,null,0,0,0,0);
  }
  
  /**
   * Dismissing the date dialog here keeps its window from outliving the activity. Clearing
   * submitting allows a new submit after the activity returns to the foreground.
   */
  protected void onStop()
  {
    this.submitting = false;
    if (this.datePickerDialog != null) {
      this.datePickerDialog.dismiss();
    }
    super.onStop();
  }
  
  /**
   * With no offers in the current response there is nothing to go back to, so backing out cancels
   * the offer. Otherwise the caller gets the back-press code together with the original intent.
   */
  public void onBackPressed()
  {
    if ((this.offersResponse.offers == null) || (this.offersResponse.offers.size() <= 0)) {
      setResult(DraraTixHelper.OFFER_CANCELLED);
    } else {
      setResult(DraraTixHelper.REQUIRED_INFO_BACK_PRESS, getIntent());
    }
    super.onBackPressed();
  }
  
  /**
   * Adds a label plus an input for each requirement: a radio group for SingleSelectSet, a tap-only
   * text field opening a date picker for Date, and nothing for any other type. It then appends the
   * submit button, which validates every requirement in order, and the footer image view.
   */
  private void addRequirementViews(List<Requirement> requirements)
  {
    Utils.assertRunningOnMainThread();
    

    Iterator localIterator1 = requirements.iterator();
    while (localIterator1.hasNext())
    {
      Requirement localRequirement = (Requirement)localIterator1.next();
      
      TextView localTextView = new TextView(this);
      localTextView.setText(localRequirement.title);
      localTextView.setTextSize(18.0F);
      localTextView.setTextColor(-1);
      localTextView.setShadowLayer(1.0F, 1.0F, 1.0F, -16777216);
      LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-2, -2);
      
      // Left, top and bottom margins of 10, 5 and 5 dp; at density 3.0 these become 30, 15 and 15
      // px.
      localLayoutParams1.setMargins((int)(10.0F * this.density), (int)(5.0F * this.density), 0, (int)(5.0F * this.density));
      switch (localRequirement.type)
      {
      // Unsupported types add neither the label nor an input, and getRequirementValue returns null
      // for them.
      default: 
        break;
      case SingleSelectSet: 
        RadioGroup localRadioGroup = new RadioGroup(this);
        localRadioGroup.setId(this.nextViewId++);
        // The Requirement object is the tag getRequirementValue later searches for, so each
        // requirement must map to exactly one view.
        localRadioGroup.setTag(localRequirement);
        
        Iterator localIterator2 = localRequirement.values.iterator();
        while (localIterator2.hasNext())
        {
          Value localValue = (Value)localIterator2.next();
          
          RadioButton localRadioButton = new RadioButton(this);
          localRadioButton.setId(this.nextViewId++);
          
          // Each button's tag carries the value submitted when that button is checked; its label
          // is shown text only.
          localRadioButton.setTag(localValue.value);
          localRadioButton.setText(localValue.label);
          
          localRadioGroup.addView(localRadioButton);
        }
        this.contentLayout.addView(localTextView, localLayoutParams1);
        this.contentLayout.addView(localRadioGroup, localLayoutParams1);
        
        break;
      case Date: 
        final EditText dateField = new EditText(this);
        dateField.setContentDescription(localRequirement.name);
        dateField.setId(this.nextViewId++);
        // As with the radio group, the Requirement is the lookup tag read back on submit.
        dateField.setTag(localRequirement);
        
        // With focus disabled the soft keyboard never opens; text is only set by the date dialog.
        dateField.setFocusable(false);
        dateField.setFocusableInTouchMode(false);
        dateField.setClickable(true);
        dateField.setHint("Tap to select date...");
        
        dateField.setOnClickListener(new View.OnClickListener()
        {
          public final void onClick(View view)
          {
            // The wrapper lets the dialog drop its link to this listener, and through it to the
            // field and activity, once the dialog window detaches.
            DetachableSetListener localOnDateSetListener1 = DetachableSetListener.wrap(new DatePickerDialog.OnDateSetListener()
            {
              public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
              {
                SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                
                // clear() resets every calendar field, including time of day, so the formatted
                // result depends only on the picked day.
                DraraTixRequiredInformationActivity.this.calendar.clear();
                DraraTixRequiredInformationActivity.this.calendar.set(year, month, dayOfMonth);
                

                Date localDate = DraraTixRequiredInformationActivity.this.calendar.getTime();
                
                // The picker month is zero-based and Calendar takes it as is, so the formatted
                // month is one higher: month 0 becomes "01".
                dateField.setText(localSimpleDateFormat.format(localDate));
                
                DraraTixRequiredInformationActivity.this.selectedDate.year = year;
                DraraTixRequiredInformationActivity.this.selectedDate.month = month;
                DraraTixRequiredInformationActivity.this.selectedDate.day = dayOfMonth;
              }
            });
            // The dialog is kept in a field so onStop can dismiss it; a second tap replaces the
            // reference.
            DraraTixRequiredInformationActivity.this.datePickerDialog = new DatePickerDialog(DraraTixRequiredInformationActivity.this, localOnDateSetListener1, DraraTixRequiredInformationActivity.this.selectedDate.year, DraraTixRequiredInformationActivity.this.selectedDate.month, DraraTixRequiredInformationActivity.this.selectedDate.day);
            
            DraraTixRequiredInformationActivity.this.datePickerDialog.setTitle(localRequirement.title);
            DraraTixRequiredInformationActivity.this.datePickerDialog.show();
            
            // Registered on each new dialog, so each wrapper clears itself when its own dialog
            // window detaches.
            localOnDateSetListener1.clearOnDetach(DraraTixRequiredInformationActivity.this.datePickerDialog);
          }
        });
        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        
        localLayoutParams2.setMargins((int)(10.0F * this.density), (int)(5.0F * this.density), (int)(10.0F * this.density), (int)(5.0F * this.density));
        this.contentLayout.addView(localTextView, localLayoutParams1);
        this.contentLayout.addView(dateField, localLayoutParams2);
      }
    }
    this.submitButton = new Button(this);
    this.submitButton.setId(9);
    this.submitButton.setText("Submit");
    // Text color changes with view state: the first state set gives one color, and the wildcard
    // supplies the color for every other state.
    this.submitButton.setTextColor(new ColorStateList(new int[][] { { 16842919 }, StateSet.WILD_CARD }, new int[] { -1, -16777216 }));
    
    this.submitButton.setTextSize(16.0F);
    this.submitButton.setShadowLayer(1.0F, 1.0F, 1.0F, -7829368);
    
    this.submitButton.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        Utils.assertRunningOnMainThread();
        
        boolean bool = true;
        HashMap<String, String> localHashMap = new HashMap<>();
        // The loop stops at the first missing value, so only that requirement is logged, and the
        // map holds the answers read before it.
        for (Requirement localRequirement : requirements)
        {
          String str = getRequirementValue(localRequirement);
          switch (localRequirement.type)
          {
          case Date: 
            // A date field counts as missing when its text is null or empty.
            if ((str == null) || (str.length() <= 0))
            {
              DraraTixLog.v("Requirement not entered: " + localRequirement.name);
              bool = false;
            }
            else
            {
              localHashMap.put(localRequirement.name, str);
            }
            break;
          case SingleSelectSet: 
            // For a radio group, only "no button checked" (null) counts as missing; an empty tag
            // string is accepted.
            if (str == null)
            {
              DraraTixLog.v("Requirement not entered: " + localRequirement.name);
              bool = false;
            }
            else
            {
              localHashMap.put(localRequirement.name, str);
            }
            break;
          }
          // Stop at the first requirement that is missing
          if (!bool) {
            break;
          }
        }
        // Only a complete form sends a request, and only when no request is already pending.
        if ((bool) && (!DraraTixRequiredInformationActivity.this.submitting))
        {
          DraraTixRequiredInformationActivity.this.submitting = true;
          // Marks the current offer as shown before its answers are stored and the request goes
          // out.
          DependencyHolder.getInstance().getDraraTixOfferHolder().offerHasBeenShown();
          // Duplicate requirement names share one map key, so the later requirement's value wins.
          for (String str : localHashMap.keySet())
          {
            String value = (String)localHashMap.get(str);
            DependencyHolder.getInstance().getDraraTixOfferHolder().addToRequiredInformation(str, value);
          }
          // The listener field above receives the response; the trigger label and the current
          // response travel with the request.
          DependencyHolder.getInstance().getDraraTixOfferHolder().requestOffersFromPrequal(responseListener, "userInfoSubmission", offersResponse);
        }
        else
        {
          String status = "Please fill in all fields.";
          // A pending submission takes priority in the message, even when fields are also missing.
          if(DraraTixRequiredInformationActivity.this.submitting)
            status = "Please wait.";
          Toast.makeText(DraraTixRequiredInformationActivity.this, status, Toast.LENGTH_LONG).show();
        }
      }
    });
    LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(-1, -2);
    
    // Side margins of 10 dp only; gravity 1 centers the button horizontally.
    localLayoutParams3.setMargins((int)(10.0F * this.density), 0, (int)(10.0F * this.density), 0);
    localLayoutParams3.gravity = 1;
    this.contentLayout.addView(this.submitButton, localLayoutParams3);
    
    this.footerImage = new ImageView(this);
    this.footerImage.setId(8);
    LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(-2, -2);
    localLayoutParams4.gravity = 1;
    this.contentLayout.addView(this.footerImage, localLayoutParams4);
  }
  
  /**
   * Returns the answer for one requirement, found by its view tag. For a radio group this is the
   * tag of the first checked button, or null when none is checked; for a date field it is the
   * field text. Any other type returns null.
   */
  private String getRequirementValue(Requirement requirement)
  {
    Utils.assertRunningOnMainThread();
    

    String str = null;
    switch (requirement.type)
    {
    default: 
      break;
    case SingleSelectSet: 
      // findViewWithTag matches by equals, starting from the root layout.
      RadioGroup localRadioGroup = (RadioGroup)this.rootLayout.findViewWithTag(requirement);
      for (int i = 0; i < localRadioGroup.getChildCount(); i++)
      {
        RadioButton localRadioButton = (RadioButton)localRadioGroup.getChildAt(i);
        if (localRadioButton.isChecked())
        {
          str = (String)localRadioButton.getTag();
          break;
        }
      }
      break;
    case Date: 
      EditText localEditText = (EditText)this.rootLayout.findViewWithTag(requirement);
      if (localEditText != null) {
        str = localEditText.getText().toString();
      }
      break;
    }
    return str;
  }
  
  /**
   * Fetches the form images with no listener, only to warm the image cache before the activity
   * opens. Each image is requested at screen width and again at screen height, so both
   * orientations are covered; the submit button image is requested 20 px narrower in each case.
   */
  public static void preloadRequiredImages(OffersAvailableResponse offersAvailableResponse, Context context)
  {
    Utils.assertRunningOnMainThread();
    
    int i = DraraTixViewUtilities.displayWidth(context);
    int j = DraraTixViewUtilities.displayHeight(context);
    if ((offersAvailableResponse.uiComponents == null) || (offersAvailableResponse.uiComponents.userInfoForm == null)) {
      return;
    }
    UserInfoForm localUserInfoForm = offersAvailableResponse.uiComponents.userInfoForm;
    if (localUserInfoForm.background_image != null)
    {
      DraraTixViewUtilities.fetchAppropriateImageForSize(localUserInfoForm.background_image, SizeConstraint.forWidth(i), null);
      
      DraraTixViewUtilities.fetchAppropriateImageForSize(localUserInfoForm.background_image, SizeConstraint.forWidth(j), null);
    }
    if (localUserInfoForm.footer_image != null)
    {
      DraraTixViewUtilities.fetchAppropriateImageForSize(localUserInfoForm.footer_image, SizeConstraint.forWidth(i), null);
      
      DraraTixViewUtilities.fetchAppropriateImageForSize(localUserInfoForm.footer_image, SizeConstraint.forWidth(j), null);
    }
    if (localUserInfoForm.submit_button_image != null)
    {
      DraraTixViewUtilities.fetchAppropriateImageForSize(localUserInfoForm.submit_button_image, SizeConstraint.forWidth(i - 20), null);
      
      DraraTixViewUtilities.fetchAppropriateImageForSize(localUserInfoForm.submit_button_image, SizeConstraint.forWidth(j - 20), null);
    }
    if (localUserInfoForm.title_background_image != null)
    {
      DraraTixViewUtilities.fetchAppropriateImageForSize(localUserInfoForm.title_background_image, SizeConstraint.forWidth(i), null);
      
      DraraTixViewUtilities.fetchAppropriateImageForSize(localUserInfoForm.title_background_image, SizeConstraint.forWidth(j), null);
    }
  }
  
  /**
   * Counts down one image slot. The form appears only when the count reaches zero; with five slots
   * the fifth call shows it, and any further call just keeps it visible.
   */
  final void onImageReady()
  {
    Utils.assertRunningOnMainThread();
    
    DraraTixLog.v("Image loaded");
    this.pendingImageCount -= 1;
    if (this.pendingImageCount <= 0)
    {
      this.scrollView.setVisibility(View.VISIBLE);
      this.progressBar.setVisibility(View.GONE);
    }
    else
    {
      DraraTixLog.v(" - " + this.pendingImageCount + " left");
    }
  }
  
  /**
   * Mutable holder for the last picked date; month uses the picker's zero-based numbering.
   */
  final class SelectedDate
  {
    int year;
    int month;
    int day;
    
    SelectedDate(int year, int month, int day)
    {
      this.year = year;
      this.month = month;
      this.day = day;
    }
  }
  
  /**
   * Forwards date picks to a wrapped listener until clearOnDetach's hook nulls it; later picks are
   * ignored.
   */
  public static final class DetachableSetListener
    implements DatePickerDialog.OnDateSetListener
  {
    private DatePickerDialog.OnDateSetListener delegate;
    
    public static DetachableSetListener wrap(DatePickerDialog.OnDateSetListener listener)
    {
      return new DetachableSetListener(listener);
    }
    
    private DetachableSetListener(DatePickerDialog.OnDateSetListener listener)
    {
      this.delegate = listener;
    }
    
    /**
     * Does nothing once the delegate has been cleared.
     */
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
    {
      if (this.delegate != null) {
        this.delegate.onDateSet(view, year, month, dayOfMonth);
      }
    }
    
    /**
     * Attaches a window-attach listener to the dialog's decor view; when the window detaches, the
     * delegate is dropped so the wrapped listener can be collected.
     */
    public final void clearOnDetach(Dialog dialog)
    {
      dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener()
      {
        public final void onWindowAttached() {}
        
        public final void onWindowDetached()
        {
          DraraTixRequiredInformationActivity.DetachableSetListener.this.delegate = null;
        }
      });
    }
  }

  /**
   * Handles the footer image load; on success it posts a runnable holding the loaded Image, on
   * failure a failure runnable, both on the UI thread.
   */
  static final class FooterImageListener implements ImageCacheManager.OnImageLoadedListener {
      final DraraTixRequiredInformationActivity activity;

      FooterImageListener(DraraTixRequiredInformationActivity activity) {
          this.activity = activity;
      }

      @Override // com.draratix.android.sdk.utility.ImageCacheManager.OnImageLoadedListener
      public final void onImageLoaded(String url, Object obj) {
          Image image = (Image) obj;
          DraraTixLog.v("onImageLoaded()");
          activity.runOnUiThread(new FooterImageSetRunnable(FooterImageListener.this, image));
      }

      @Override // com.draratix.android.sdk.utility.ImageCacheManager.OnImageLoadedListener
      public final void onLoadFailure(String url, Object obj) {
          activity.runOnUiThread(new FooterImageLoadFailedRunnable(FooterImageListener.this));
      }
  }

  /**
   * Handles the submit button image; both outcomes are passed to the UI thread, with the raw
   * result object on success and the URL on failure.
   */
  static final class SubmitButtonImageListener implements ImageCacheManager.OnImageLoadedListener {
      final DraraTixRequiredInformationActivity activity;

      SubmitButtonImageListener(DraraTixRequiredInformationActivity activity) {
          this.activity = activity;
      }

      @Override
      public final void onImageLoaded(String url, Object obj) {
          this.activity.runOnUiThread(new SubmitButtonImageRunnable(SubmitButtonImageListener.this, obj));
      }

      @Override
      public final void onLoadFailure(String url, Object obj) {
          this.activity.runOnUiThread(new SubmitButtonLoadFailedRunnable(SubmitButtonImageListener.this, url));
      }
  }

  /**
   * Handles the title transition image that the activity shows in its header view; results reach
   * the UI thread the same way as for the submit button.
   */
  static final class HeaderImageListener implements ImageCacheManager.OnImageLoadedListener {
      final DraraTixRequiredInformationActivity activity;

      HeaderImageListener(DraraTixRequiredInformationActivity activity) {
          this.activity = activity;
      }

      @Override // com.draratix.android.sdk.utility.ImageCacheManager.OnImageLoadedListener
      public final void onImageLoaded(String url, Object obj) {
          this.activity.runOnUiThread(new HeaderImageSetRunnable(HeaderImageListener.this, obj));
      }

      @Override // com.draratix.android.sdk.utility.ImageCacheManager.OnImageLoadedListener
      public final void onLoadFailure(String url, Object obj) {
          this.activity.runOnUiThread(new HeaderImageLoadFailedRunnable(HeaderImageListener.this, url));
      }
  }
}
