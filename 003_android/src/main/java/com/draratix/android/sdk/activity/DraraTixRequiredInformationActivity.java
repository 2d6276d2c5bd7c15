/*
 * Shows a fullscreen form that asks the user for the information the current offers require, then
 * sends the answers back to the offer holder and requests offers again. onCreate reads the offers
 * from the DraraTixOfferHolder singleton and builds a fixed view skeleton. It then adds one field
 * per requirement and applies the optional UserInfoForm styling, whose five image slots each count
 * down pendingImageCount. The form stays hidden behind a spinner until that count reaches zero.
 * Each input is tagged with its Requirement so submission can find it again, and the submitted
 * flag keeps a second request from going out until onStop.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixOfferHolder;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;
import com.draratix.android.sdk.utility.SizeConstraint;
import com.draratix.android.sdk.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a fullscreen Activity to display a Required Information offer.
 */
@SuppressWarnings({"ConstantConditions", "PMD.GodClass"})
public class DraraTixRequiredInformationActivity extends Activity {
   
    // rootLayout is the view given to setContentView and the view searched with findViewWithTag
    // when reading answers. contentLayout is the vertical column inside the scroll view; it
    // receives the title, each requirement field, the submit button and the footer, in that order.
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;

    // Starts as GONE and is shown only by onImageLoaded, so the form appears after its styling has
    // been applied.
    private ScrollView scrollView;
    // The nested runnables below reach these views through parent.activity to set their
    // backgrounds.
    LinearLayout backgroundLayout;
    FrameLayout titleContainer;
    private TextView titleView;

    // Sits centered over the root while images load; onImageLoaded hides it.
    private ProgressBar loadingSpinner;
    private RelativeLayout.LayoutParams rootLayoutParams;

    // createViews and addRequirementViews give the fixed views the IDs 1 to 9, so generated IDs
    // start far above them. Each date, postal and radio-group field and each radio button takes
    // the next number; RadioGroup tracks its checked button by ID, so the buttons need distinct
    // IDs.
    private int nextViewId = 1280; // views being added need to have unique IDs.
    // Five is the number of image slots in applyUserInfoForm: background, title background,
    // footer, submit button and transition. Each slot leads to one onImageLoaded call, either
    // directly or from its runnable.
    private int pendingImageCount = 5;
    // Multiplier from dp to pixels; at density 2.0 the 10f margins below become 20 px.
    float density;
    // Keeps the "userInfo" impression to a single send, even if onImageLoaded runs again after the
    // count has reached zero.
    private boolean impressionTracked = false;
    // Set when a request goes out on submit and cleared in onStop; while it is set, further taps
    // only show a toast.
    private boolean submitted = false;

    // Read in onCreate; if it is null, onCreate finishes before any view is built.
    private OffersAvailableResponse currentOffers = null;
    // These are the targets of the submit-button, transition and footer runnables below.
    Button submitButton;
    ImageView transitionImage;
    ImageView footerImage;

    /**
     * Called when the activity is starting
     *
     * @param savedInstanceState is the bundle object passed from the activity's call
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        density = getResources().getDisplayMetrics().density;

        // Any restored state ends the activity with OFFER_CANCELLED instead of rebuilding the
        // form, so this instance builds no views or listeners.
        if (savedInstanceState != null) {
            // The activity doesn't come with saved state.
            // This occurs when Android destroys the activity because of memory pressure.
            DraraTixLog.d("Cancelling offer because activity was destroyed.");
            setResult(DraraTixHelper.OFFER_CANCELLED);
            finish();
            return;
        }

        // The offers come from the holder singleton rather than from the launching intent. They
        // drive the whole form and the back-press result.
        currentOffers = DraraTixOfferHolder.getInstance().getCurrentOffers();
        
        // requestWindowFeature must be called before setContentView, which is why the window is
        // set up here and setContentView runs last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Exit early if there are no current offers
        if (currentOffers == null) {
            // With no offers there is nothing to render. An internal SDK error is reported
            // together with the collected log messages, and the activity finishes without setting
            // a result.
            ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                    "Offer is null inside the bundle",
                    DraraTixLog.getLoggedMessages());
            finish();
            return;
        }

        // createViews must run first, because setupRequiredInformation writes into titleView,
        // contentLayout and backgroundLayout, which createViews creates.
        createViews();
        setupRequiredInformation();

        setContentView(rootLayout, rootLayoutParams);
    }

    // Builds the requirement fields first and then applies the optional form styling; without a
    // UserInfoForm, no images are fetched and the form is revealed at once.
    private void setupRequiredInformation() {
        Utils.assertRunningOnMainThread();
        if (currentOffers != null) {
            addRequirementViews(currentOffers.getRequiredInformation());
            if (currentOffers.getUiComponents() != null && currentOffers.getUiComponents().getUserInfoForm() != null) {
                final UserInfoForm userInfoForm = currentOffers.getUiComponents().getUserInfoForm();
                applyUserInfoForm(userInfoForm);
            } else {
                // Zeroing the count and then calling onImageLoaded drops it to -1, which still
                // passes the <= 0 test. The form is revealed and the impression sent at once.
                pendingImageCount = 0;
                onImageLoaded();
            }
        }
    }

    // Each of the five slots accounts for one onImageLoaded call. When the form has no image for a
    // slot, the call is made directly. Otherwise a fetch sized to the display width is started
    // with a callback object, and the matching runnable below applies the image and then calls
    // onImageLoaded.
    private void applyUserInfoForm(final UserInfoForm userInfoForm) {
        Utils.assertRunningOnMainThread();
        titleView.setText(userInfoForm.getTitle());
        // The title color uses a fixed alpha of 1.0, so it is opaque; only the background takes
        // its alpha from the form.
        titleView.setTextColor(DraraTixViewUtilities.getColor(
                1.0f, userInfoForm.getTitle_color()));
        titleView.setTextSize(userInfoForm.getTitle_size());

        int width = DraraTixViewUtilities.displayWidth() ;

        if (userInfoForm.getBackground_image() != null) {
            DraraTixViewUtilities.fetchAppropriateImageForSize(userInfoForm.getBackground_image(), SizeConstraint.forWidth(width), new DraraTixRequiredInformationActivityClosure4(this, userInfoForm));
        } else {
            // Without a background image, backgroundLayout gets a solid color with the form's
            // alpha instead, and the slot still counts down.
            backgroundLayout.setBackgroundColor(DraraTixViewUtilities.getColor(
                    userInfoForm.getBackground_alpha(),
                    userInfoForm.getBackground_color()));
            onImageLoaded();
        }

        if (userInfoForm.getTitle_background_image() != null) {
            DraraTixViewUtilities.fetchAppropriateImageForSize(userInfoForm.getTitle_background_image(), SizeConstraint.forWidth(width), new DraraTixRequiredInformationActivityClosure5(this));
        } else {
            onImageLoaded();
        }

        if (userInfoForm.getFooter_image() != null) {
            DraraTixViewUtilities.fetchAppropriateImageForSize(userInfoForm.getFooter_image(), SizeConstraint.forWidth(width), new DraraTixRequiredInformationActivityClosure6(this));
        } else {
            onImageLoaded();
        }
        if (userInfoForm.getSubmit_button_image() != null) {
            DraraTixViewUtilities.fetchAppropriateImageForSize(userInfoForm.getSubmit_button_image(), SizeConstraint.forWidth(width), new DraraTixRequiredInformationActivityClosure7(this));
        } else {
            onImageLoaded();
        }
        if (userInfoForm.getTitle_transition_image() != null) {
            DraraTixViewUtilities.fetchAppropriateImageForSize(userInfoForm.getTitle_transition_image(), SizeConstraint.forWidth(width), new DraraTixRequiredInformationActivityClosure8(this));
        } else {
            onImageLoaded();
        }
    }


    // Builds the fixed skeleton: a root RelativeLayout holding a vertical background column, which
    // holds the hidden scroll view. The scroll view's content column starts with the centered
    // title and the transition image, and requirement fields are appended after them later. The
    // spinner is added to the root after the background column, so it draws on top of it.
    private void createViews() {
        Utils.assertRunningOnMainThread();
        // Create the root now.
        rootLayout = new RelativeLayout(DraraTixRequiredInformationActivity.this);
        // These params fill the window. They are shared by backgroundLayout and by the
        // setContentView call in onCreate.
        rootLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        backgroundLayout = new LinearLayout(DraraTixRequiredInformationActivity.this);
        backgroundLayout.setId(1);
        backgroundLayout.setOrientation(LinearLayout.VERTICAL);
        backgroundLayout.setLayoutParams(rootLayoutParams);
        rootLayout.addView(backgroundLayout);

        // One params object serves the scroll view, content column, title container and transition
        // image: full width, with height wrapping the content.
        final LinearLayout.LayoutParams fillLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Add the main container layout
        scrollView = new ScrollView(DraraTixRequiredInformationActivity.this);
        scrollView.setId(2);
        // fillViewport stretches the content column to the scroll view's height when the form is
        // shorter than the screen.
        scrollView.setFillViewport(true);
        scrollView.setVisibility(View.GONE);
        scrollView.setLayoutParams(fillLayoutParams);
        backgroundLayout.addView(scrollView);
        
        contentLayout = new LinearLayout(DraraTixRequiredInformationActivity.this);
        contentLayout.setId(3);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(fillLayoutParams);
        scrollView.addView(contentLayout);

        //title container
        titleContainer = new FrameLayout(DraraTixRequiredInformationActivity.this);
        titleContainer.setId(4);
        titleContainer.setLayoutParams(fillLayoutParams);
        contentLayout.addView(titleContainer);

        final FrameLayout.LayoutParams titleContainerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleContainerParams.gravity = Gravity.CENTER;

        titleView = new TextView(DraraTixRequiredInformationActivity.this);
        titleView.setId(5);
        titleView.setGravity(Gravity.CENTER);

        // Adds 15 dp of padding above and below the title, converted to pixels for the current
        // screen.
        titleView.setPadding(0, DraraTixViewUtilities.convertDpToPixel(15,
                DraraTixRequiredInformationActivity.this), 0, DraraTixViewUtilities.convertDpToPixel(15,
                DraraTixRequiredInformationActivity.this));
        titleView.setLayoutParams(titleContainerParams);
        titleContainer.addView(titleView);
        
        
        transitionImage = new ImageView(DraraTixRequiredInformationActivity.this);
        transitionImage.setId(6);
        transitionImage.setContentDescription(null);
        transitionImage.setLayoutParams(fillLayoutParams);
        contentLayout.addView(transitionImage);
        
        final RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        spinnerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Add the spinner
        loadingSpinner = new ProgressBar(DraraTixRequiredInformationActivity.this, null, android.R.attr.progressBarStyleLarge);
        loadingSpinner.setId(7);
        loadingSpinner.setIndeterminate(true);
        loadingSpinner.setLayoutParams(spinnerParams);
        rootLayout.addView(loadingSpinner);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called when the activity is no longer visible; allows the form to be submitted again.
     */
    @Override
    protected void onStop() {
        // Clearing the flag lets a user who leaves the activity and comes back submit again.
        submitted = false;
        super.onStop();
    }

    /**
     * Handle click of the hardware back button
     */
    @Override
    public void onBackPressed() {
        // The result depends on whether the current offers list has entries. A non-empty list
        // gives REQUIRED_INFO_BACK_PRESS and returns the launching intent; otherwise the result is
        // OFFER_CANCELLED.
        if (currentOffers.getOffersAvailable() != null &&
                currentOffers.getOffersAvailable().size() > 0) {

            setResult(DraraTixHelper.REQUIRED_INFO_BACK_PRESS, getIntent());
        } else {
            setResult(DraraTixHelper.OFFER_CANCELLED);
        }
        // Detaches the same listener instance that requestOffers receives on submit, before the
        // activity goes away.
        DraraTixOfferHolder.getInstance().unregisterForOffers(offersListener);
        super.onBackPressed();
    }

    // Appends a title label plus one input for each Requirement of type Date, Location or
    // SingleSelectSet, in list order. Other types add nothing, not even a title. Each input is
    // tagged with its Requirement object, which getRequirementValue later uses to find it. The
    // submit button and footer image are appended last.
    private void addRequirementViews(final List<Requirement> requirementList) {
        Utils.assertRunningOnMainThread();

        for (Requirement requirement : requirementList) {

            final TextView fieldTitle = new TextView(this);
            fieldTitle.setText(requirement.getTitle());
            fieldTitle.setTextSize(18f);
            fieldTitle.setTextColor(Color.WHITE);
            fieldTitle.setShadowLayer(1, 1, 1, Color.BLACK);

            final LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            // Margins are given in dp and scaled by density; at density 3.0 this is 30 px on the
            // left and 15 px above and below.
            titleLayoutParams.setMargins((int)(10f*density), (int)(5f*density), 0, (int)(5f*density));

            switch (requirement.getType()) {
                case Date:
                    final EditText dateInput = new EditText(this);
                    dateInput.setContentDescription(requirement.getName());
                    dateInput.setId(nextViewId++);
                    dateInput.setTag(requirement);
                    // Not focusable, so tapping never opens a keyboard; the text changes only
                    // through the date dialog.
                    dateInput.setFocusable(false);
                    dateInput.setFocusableInTouchMode(false);
                    dateInput.setClickable(true);
                    dateInput.setHint("Tap to select date...");
                    dateInput.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // A new calendar is created on each tap, so the dialog opens at the
                            // current month and day, twenty years back.
                            final Calendar dateCalendar = Calendar.getInstance();
                            DatePickerDialog dialog = new DatePickerDialog(DraraTixRequiredInformationActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month, int day) {
                                            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                            // clear() resets the time fields before the chosen day
                                            // is set. DatePicker and Calendar both count months
                                            // from 0, so month 0 is formatted as "01".
                                            dateCalendar.clear();
                                            dateCalendar.set(year, month, day);
                                            final Date date = dateCalendar.getTime();
                                            dateInput.setText(format.format(date));
                                        }
                                    }, dateCalendar.get(Calendar.YEAR) - 20,
                                    dateCalendar.get(Calendar.MONTH),
                                    dateCalendar.get(Calendar.DAY_OF_MONTH));


                            dialog.setTitle(requirement.getTitle());
                            dialog.show();

                        }
                    });

                    final LinearLayout.LayoutParams secondFieldLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);

                    secondFieldLayoutParams.setMargins((int)(10f*density), (int)(5f*density), (int)(10f*density), (int)(5f*density));

                    contentLayout.addView(fieldTitle, titleLayoutParams);
                    contentLayout.addView(dateInput, secondFieldLayoutParams);

                    break;
                case Location:

                    // Clears any postal code stored earlier, so only a value submitted from this
                    // form is kept.
                    DraraTixHelper.getInstance().setEnteredPostalCode(null);

                    final EditText text = new EditText(this);
                    text.setId(nextViewId++);
                    text.setTag(requirement);
                    text.setContentDescription(Requirement.Type.Location.name());
                    text.setHint("Tap to enter zip code...");
                    text.setSingleLine(true);
                    text.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    text.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

                    final LinearLayout.LayoutParams thirdFieldLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);

                    thirdFieldLayoutParams.setMargins((int)(10f*density), (int)(5f*density), (int)(10f*density), (int)(5f*density));

                    contentLayout.addView(fieldTitle, titleLayoutParams);
                    contentLayout.addView(text, thirdFieldLayoutParams);

                    break;
                case SingleSelectSet:

                    final RadioGroup radioGroup = new RadioGroup(this);
                    radioGroup.setId(nextViewId++);
                    radioGroup.setTag(requirement);

                    for (Value value : requirement.getValues()) {
                        RadioButton button = new RadioButton(this);
                        button.setId(nextViewId++);
                        // The tag holds the value string that is sent on submit, while the label
                        // is what the user sees; getRequirementValue casts this tag to String.
                        button.setTag(value.getValue());
                        button.setText(value.getLabel());
                        radioGroup.addView(button);
                    }

                    contentLayout.addView(fieldTitle, titleLayoutParams);
                    // The group reuses titleLayoutParams, so it wraps its content and has the same
                    // margins as its title.
                    contentLayout.addView(radioGroup, titleLayoutParams);

                    break;
                default:
                    break;
            }
        }

        submitButton = new Button(this);
        submitButton.setId(9);
        submitButton.setText("Submit");

        // Set the text default color to white/black based on whether the button is pressed
        ColorStateList textColors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        StateSet.WILD_CARD
                },
                new int[]{
                        Color.WHITE,
                        Color.BLACK
                }
        );

        submitButton.setTextColor(textColors);
        submitButton.setTextSize(16f);
        submitButton.setShadowLayer(1, 1, 1, Color.GRAY);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener keeps the same requirementList, so validation walks exactly the
                // requirements that produced the fields.
                submitRequiredInformation(requirementList);
            }
        });

        final LinearLayout.LayoutParams requirementParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 10 dp margins on each side and none above or below. SubmitButtonImageRunnable replaces
        // these params when the form has a submit-button image.
        requirementParams.setMargins((int)(10f*density), 0, (int)(10f*density), 0);
        requirementParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(submitButton, requirementParams);

        // The footer is the last view in the column; FooterImageSetRunnable sets its background.
        footerImage = new ImageView(this);
        footerImage.setId(8);
        final LinearLayout.LayoutParams footerLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        footerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(footerImage, footerLayoutParams);
    }

    // Validates the fields in list order and stops at the first empty one. Dates and selections go
    // into the answer map, while the postal code goes to DraraTixHelper instead. Submission happens
    // at most once until onStop clears the flag.
    private void submitRequiredInformation(List<Requirement> requirements) {
        Utils.assertRunningOnMainThread();
        boolean valid = true;
        Map<String, String> map = new HashMap<String, String>();

        // Stop at the first requirement that has not been filled in
        for (Requirement requirement : requirements) {
            // A null value means no matching view was found, no radio button is checked, or the
            // type is not handled.
            String value = getRequirementValue(requirement);
            switch (requirement.getType()) {
                case Date:
                    if (value != null && value.length() > 0) {
                        map.put(requirement.getName(), value);
                    } else {
                        DraraTixLog.v("Requirement not entered: " + requirement.getName());
                        valid = false;
                    }
                    break;
                case SingleSelectSet:
                    // A selection only needs to be non-null, which means some button is checked.
                    if (value != null) {
                        map.put(requirement.getName(), value);
                    } else {
                        DraraTixLog.v("Requirement not entered: " + requirement.getName());
                        valid = false;
                    }
                    break;
                case Location:
                    if (value != null && value.length() > 0) {
                        // The postal code is stored as soon as it is read, even if a later
                        // requirement then fails. It never goes into the answer map.
                        DraraTixHelper.getInstance().setEnteredPostalCode(value);
                    } else {
                        DraraTixLog.v("Requirement not entered or incorrect length: "
                                + requirement.getType() + " : " + value);
                        valid = false;
                    }
                    break;
                default:
                    break;
            }
            if (!valid) {
                break;
            }
        }

        // Both conditions must hold. Invalid input, or a request already sent, falls through to
        // the toast.
        if (valid && !submitted) {
            submitted = true;
            // Order of steps: the offer is marked as shown, the answers are added one by one, then
            // offers are requested. offersListener finishes the activity when the response
            // arrives.
            DraraTixOfferHolder.getInstance().offerHasBeenShown();
            for (String name : map.keySet()) {
                String answerValue = map.get(name);
                DraraTixOfferHolder.getInstance().addToRequiredInformation(name, answerValue);
            }
            DraraTixOfferHolder.getInstance().requestOffers(offersListener, "userInfoSubmission");
            return;
        }
        // The message depends only on the submitted flag, so once a request is out even an
        // incomplete form shows "Please wait.".
        Toast.makeText(this, submitted ? "Please wait." : "Please fill in all fields.", Toast.LENGTH_LONG).show();
    }

    // Finds the input under rootLayout by its Requirement tag and reads it. Date and postal fields
    // give their text, which is empty if untouched. A selection gives the checked button's tag, or
    // null if none is checked; other types give null.
    private String getRequirementValue(final Requirement requirement) {
        Utils.assertRunningOnMainThread();

        String value = null;

        switch (requirement.getType()) {
            case Date: {
                final View item = rootLayout.findViewWithTag(requirement);
                if( item != null ) {
                    final EditText dateInput = (EditText) rootLayout.findViewWithTag(requirement);
                    value = dateInput.getText().toString();
                }
                break;
            }
            case SingleSelectSet: {
                final RadioGroup selectionGroup = (RadioGroup) rootLayout.findViewWithTag(requirement);
                RadioButton selectedButton = null;
                // Stops at the first checked button; a RadioGroup lets only one button be checked
                // at a time.
                for (int i = 0; i < selectionGroup.getChildCount(); i++) {
                    selectedButton = (RadioButton) selectionGroup.getChildAt(i);
                    if(selectedButton.isChecked()) {
                        value = (String) selectedButton.getTag();
                        break;
                    }
                }
                break;
            }
            case Location: {
                final EditText textInput = (EditText) rootLayout.findViewWithTag(requirement);

                if(textInput != null) {
                    value = textInput.getText().toString();
                }
                break;
            }
            default:
                break;
        }

        return value;
    }

    // Created along with the activity, so the same instance is both passed to requestOffers and
    // unregistered in onBackPressed. Each of its three callbacks finishes the activity. A response
    // with or without offers reports REQUIRED_INFO_ENTERED, and an error reports OFFER_CANCELLED.
    private final OnOffersAvailableBaseImpl offersListener =
            new OnOffersAvailableResponseImpl(new OnOffersAvailableResponseListener() {

                @Override
                public void onOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
                    Utils.assertRunningOnMainThread();

                    setResult(DraraTixHelper.REQUIRED_INFO_ENTERED);
                    DraraTixRequiredInformationActivity.this.finish();
                }

                @Override
                public void onNoOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
                    Utils.assertRunningOnMainThread();
                    setResult(DraraTixHelper.REQUIRED_INFO_ENTERED);
                    DraraTixRequiredInformationActivity.this.finish();
                }

                @Override
                public void onError(int errorCode, Exception exceptionCause) {
                    Utils.assertRunningOnMainThread();

                    setResult(DraraTixHelper.OFFER_CANCELLED);
                    DraraTixRequiredInformationActivity.this.finish();
                }
            });

    // Decrements the pending count and, once it is at or below zero, reveals the form. Example: a
    // form with two images makes three direct calls (5 to 2), then two runnable calls bring it to
    // 0 and the form is shown. Calls past zero repeat the visibility changes but send no second
    // impression.
    final void onImageLoaded() {
        Utils.assertRunningOnMainThread();
        DraraTixLog.v("Image loaded");
        pendingImageCount--;
        if (pendingImageCount <= 0) {
            if (!impressionTracked) {
                impressionTracked = true;
                ApiHelper.getInstance().sendTrackImpression(
                        "userInfo",
                        null, null,
                        0, 0, 0, 0);
            }
            scrollView.setVisibility(View.VISIBLE);
            loadingSpinner.setVisibility(View.GONE);
        } else {
            DraraTixLog.v(" - " + pendingImageCount + " left");
        }
    }

    // Static, so it can run without an activity. If the offers carry a form, it requests the
    // background, footer, submit-button and title-background images at the display width and again
    // at the display height, with no callback, so sizes for both orientations are requested ahead
    // of time. Submit-button sizes are 20 smaller on each axis. Without a form it requests
    // nothing.
    public static void preloadRequiredImages(OffersAvailableResponse offers) {
        Utils.assertRunningOnMainThread();
        final int width = DraraTixViewUtilities.displayWidth();
        final int height = DraraTixViewUtilities.displayHeight();

        if (offers.getUiComponents() != null && offers.getUiComponents().getUserInfoForm() != null) {
            final UserInfoForm userInfoForm = offers.getUiComponents().getUserInfoForm();

            if (userInfoForm.getBackground_image() != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize(userInfoForm.getBackground_image(), SizeConstraint.forWidth(width), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(userInfoForm.getBackground_image(), SizeConstraint.forWidth(height), null);
            }
            if (userInfoForm.getFooter_image() != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize(userInfoForm.getFooter_image(), SizeConstraint.forWidth(width), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(userInfoForm.getFooter_image(), SizeConstraint.forWidth(height), null);
            }
            if (userInfoForm.getSubmit_button_image() != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize(userInfoForm.getSubmit_button_image(), SizeConstraint.forWidth(width - 20), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(userInfoForm.getSubmit_button_image(), SizeConstraint.forWidth(height - 20), null);
            }
            if (userInfoForm.getTitle_background_image() != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize(userInfoForm.getTitle_background_image(), SizeConstraint.forWidth(width), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(userInfoForm.getTitle_background_image(), SizeConstraint.forWidth(height), null);
            }
        }
    }

    // Each runnable holds the callback object that created it and the fetched image, and reaches
    // the activity through parent.activity. It sets its drawable first and then calls
    // onImageLoaded, so the count drops only once the image is in place. It changes views, so it
    // must run on the main thread, which onImageLoaded asserts.
    static final class BackgroundImageSetRunnable implements Runnable {

        final Image image;
        final DraraTixRequiredInformationActivityClosure4 parent;

        BackgroundImageSetRunnable(DraraTixRequiredInformationActivityClosure4 owner, Image spritesheetImage) {
            parent = owner;
            image = spritesheetImage;
        }

        @Override
        public final void run() {
            DraraTixLog.v("run()");
            parent.activity.backgroundLayout.setBackground(DraraTixViewUtilities
                    .createSpriteSheetDrawable(image, -1));
            parent.activity.onImageLoaded();
        }
    }

    // Paints the title container, so the image sits behind the title text.
    static final class TitleImageSetRunnable implements Runnable {

        final DraraTixRequiredInformationActivityClosure5 parent;
        final Image image;

        TitleImageSetRunnable(DraraTixRequiredInformationActivityClosure5 owner, Image spritesheetImage) {

            parent = owner;
            image = spritesheetImage;
        }

        @Override
        public final void run() {
            DraraTixLog.v("run()");
            parent.activity.titleContainer.setBackground(DraraTixViewUtilities.
                    createSpriteSheetDrawable(image, -1));
            parent.activity.onImageLoaded();
        }
    }

    static final class FooterImageSetRunnable implements Runnable {

        final DraraTixRequiredInformationActivityClosure6 parent;
        final Image image;

        FooterImageSetRunnable(DraraTixRequiredInformationActivityClosure6 owner, Image spritesheetImage) {

            parent = owner;
            image = spritesheetImage;
        }

        @Override
        public final void run() {

            DraraTixLog.v("run()");
            if (parent.activity.footerImage != null) {
                parent.activity.footerImage.setBackground(DraraTixViewUtilities.
                        createSpriteSheetDrawable(image, -1));
            }
            parent.activity.onImageLoaded();
        }
    }

    static final class SubmitButtonImageRunnable implements Runnable {

        final DraraTixRequiredInformationActivityClosure7 parent;
        /**
         * The result is held as an Object and cast to Image in run; any other type would throw
         * ClassCastException there.
         */
        final Object image;

        SubmitButtonImageRunnable(DraraTixRequiredInformationActivityClosure7 owner, Object result) {
            parent = owner;
            image = result;
        }

        @Override
        public final void run() {

            final Image submitButtonImage = (Image)image;

            // Creating Drawable
            Drawable drawable =
                    DraraTixViewUtilities.createColorOverlayStatelistDrawableForSize(submitButtonImage);

            parent.activity.submitButton.setBackground(drawable);

            final LinearLayout.LayoutParams fillLayoutParams =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // Replaces the earlier params with full width and wrapped height, which drops the side
            // margins and center gravity set in addRequirementViews.
            parent.activity.submitButton.setLayoutParams(fillLayoutParams);

            // Padding - setting Button Padding for images
            parent.activity.submitButton.setPadding(
                    (int)(10*parent.activity.density + 0.5f),
                    (int)(10*parent.activity.density + 0.5f),
                    (int)(10*parent.activity.density + 0.5f),
                    (int)(10*parent.activity.density + 0.5f)
            );

            parent.activity.onImageLoaded();
        }
    }

    static final class TransitionImageSetRunnable implements Runnable {

        final DraraTixRequiredInformationActivityClosure8 parent;
        final Object image;

        TransitionImageSetRunnable(DraraTixRequiredInformationActivityClosure8 owner, Object result) {
            parent = owner;
            image = result;
        }

        @Override
        public final void run() {

            // The transition image view sits directly under the title container in the content
            // column.
            final Image transitionImage = (Image)image;

            // show the transition image below the title
            if(parent.activity.transitionImage != null){
                parent.activity.transitionImage.setBackground(DraraTixViewUtilities.
                        createSpriteSheetDrawable(transitionImage, -1));
            }
            parent.activity.onImageLoaded();
        }
    }
}
