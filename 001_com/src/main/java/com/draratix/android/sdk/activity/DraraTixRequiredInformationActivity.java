/*
 * Builds, entirely in code, a screen that collects the extra user details an offers response asks
 * for, then resubmits them to fetch offers again. onCreate reads the current offers response,
 * creates the view tree and adds one input per requirement through populateRequirements. It then
 * fetches up to five form images, and onImageLoaded counts them down so the form stays hidden
 * behind a spinner until all five slots report in. The submit button reads each input back through
 * getRequirementValue by view tag, stores the values on the user and requests offers. The result
 * callback, the back key and state restoration each close the activity with a result code for the
 * caller.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.StateSet;
import android.view.Gravity;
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
import java.util.List;
import java.util.Map;

/**
 * Results sent back to the caller are 2 on error, cancel or restoration, 3 once a new offers
 * request completes with or without offers, and 4 when the user backs out while offers are still
 * available. When no offers response exists, the activity finishes without setting any result.
 */
public class DraraTixRequiredInformationActivity extends Activity
{
    // Initial state
    private int nextViewId = 1280;  // Should choose a base value that never overlaps with other views
    /**
     * Counts the five image slots in onCreate: background, title background, footer, submit button
     * and transition. Each slot calls onImageLoaded once, either from its fetch callback or at
     * once when the form has no image for it. If a slot is added or removed, this start value must
     * change with it, or the form is never shown or is shown too early.
     */
    private int pendingImageCount = 5;
    /**
     * Set when a submission passes validation so that repeat taps only show a "Please wait."
     * toast; onStop sets it back to false.
     */
    private boolean submitted = false;

    // Offer and required information
    private OffersAvailableResponse offersResponse = null;

    /* Offer Callback */
    private OnOffersAvailableBaseImpl offersListener = new OnOffersAvailableResponseImpl(new OnOffersAvailableResponseListener()
    {
        @Override
        public final void onOffersAvailable(OffersAvailableResponse response)
        {
            Utils.assertRunningOnMainThread();

            // Both the offers and no-offers outcomes close with result 3, so the caller must fetch
            // the new offers itself.
            setResult(3);
            DraraTixRequiredInformationActivity.this.finish();
        }

        @Override
        public final void onNoOffersAvailable(OffersAvailableResponse response)
        {
            Utils.assertRunningOnMainThread();

            setResult(3);
            DraraTixRequiredInformationActivity.this.finish();
        }

        @Override
        public final void onError(int responseCode, Exception e)
        {
            Utils.assertRunningOnMainThread();

            // A failed resubmission closes with result 2, the same code used for cancellation and
            // restoration.
            setResult(2);
            DraraTixRequiredInformationActivity.this.finish();
        }
    });

    // Views
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private ScrollView scrollView;
    LinearLayout backgroundLayout;
    FrameLayout titleContainer;
    private TextView titleView;
    ImageView transitionImage;
    Button submitButton;
    ImageView footerImage;
    private ProgressBar progressBar;
    private DatePickerDialog datePickerDialog;

    //Display Density
    float density;

    // Configuration
    private RelativeLayout.LayoutParams rootLayoutParams;

    /* Temp info about date picker selection */
    private Calendar calendar;
    /**
     * Shared by every date field, so each date dialog opens at the last date picked in any field.
     */
    private SelectedDate selectedDate;

    /**
     * Mutable year, month and day used to seed the next DatePickerDialog. Months are zero-based,
     * as in Calendar and DatePicker.
     */
    final class SelectedDate
    {
        int year, month, day;

        SelectedDate(int year, int month, int day)
        {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialize density
        density = getResources().getDisplayMetrics().density;

        // Handle state restoration
        if (savedInstanceState != null)
        {
            // Any recreation from saved state ends the flow at once with result 2 rather than
            // rebuilding the form, because the requirement views and the pending image count are
            // not saved.
            DraraTixLog.d("Cancelling offer because activity was destroyed.");
            setResult(2);
            finish();
            return;
        }

        // The offers response comes from the user object in the shared DependencyHolder instead of
        // the launching intent. That object must be set before this activity starts.
        offersResponse = DependencyHolder.getInstance().draraTixUser.getCurrentOffers();
        if (offersResponse == null)
        {
            DependencyHolder.getInstance().draraTixLibrary.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "Offer is null inside the bundle", 5);
            finish();
            return;
        }

        /* Setup date picker default values */
        calendar = Calendar.getInstance();
        // Defaults the date dialog to today's day and month twenty years back, for example
        // 2004-06-15 when today is 2024-06-15.
        selectedDate = new SelectedDate(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        //create the ui components
        Utils.assertRunningOnMainThread();
        // Create the layout
        rootLayout = new RelativeLayout (this);
        rootLayoutParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Create a background layout for the content of the view
        backgroundLayout = new LinearLayout(this);
        // Fixed ids 1 to 9 go to the static views. Views created per requirement take ids from
        // nextViewId, which starts at 1280, so the two ranges stay apart.
        backgroundLayout.setId(1);
        backgroundLayout.setOrientation(LinearLayout.VERTICAL);
        backgroundLayout.setLayoutParams(rootLayoutParams);
        rootLayout.addView(backgroundLayout);

        final LinearLayout.LayoutParams FILL_WIDTH = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Create scroll view
        scrollView = new ScrollView(this);
        scrollView.setId(2);
        scrollView.setFillViewport(true);
        scrollView.setScrollContainer(false);
        // The scroll view starts hidden and the spinner starts visible. The scroll view is shown
        // and the spinner hidden only together, either below or in onImageLoaded.
        scrollView.setVisibility(View.GONE);
        scrollView.setLayoutParams(FILL_WIDTH);
        backgroundLayout.addView(scrollView);

        // Create a content layout for the scroll view
        contentLayout = new LinearLayout(this);
        contentLayout.setId(3);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(FILL_WIDTH);
        scrollView.addView(contentLayout);

        // Create a layout for the title
        titleContainer = new FrameLayout(this);
        titleContainer.setId(4);
        titleContainer.setLayoutParams(FILL_WIDTH);
        contentLayout.addView(titleContainer);

        // Create a view for the title
        FrameLayout.LayoutParams CENTER = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        CENTER.gravity = Gravity.CENTER;
        titleView = new TextView(this);
        titleView.setId(5);
        titleView.setGravity(Gravity.CENTER);
        // Adds 15dp of padding above and below the title. convertDpToPixel scales this by the
        // display density, for example 30px at density 2.0.
        titleView.setPadding(0, DraraTixViewUtilities.convertDpToPixel(15, this), 0, DraraTixViewUtilities.convertDpToPixel(15, this));
        titleView.setLayoutParams(CENTER);
        titleContainer.addView(titleView);

        // Create image view for transition
        transitionImage = new ImageView(this);
        transitionImage.setId(6);
        transitionImage.setContentDescription(null);
        transitionImage.setLayoutParams(FILL_WIDTH);
        contentLayout.addView(transitionImage);

        // Create loading spinner progress bar
        final RelativeLayout.LayoutParams CENTER_SPINNER = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        CENTER_SPINNER.addRule(RelativeLayout.CENTER_VERTICAL);
        CENTER_SPINNER.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The large indeterminate spinner is centred in the root layout, above the hidden scroll
        // view, for as long as images are pending.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setId(7);
        progressBar.setIndeterminate(true);
        progressBar.setLayoutParams(CENTER_SPINNER);
        rootLayout.addView(progressBar);

        Utils.assertRunningOnMainThread();

        if (offersResponse != null)
        {
            // Populate input fields
            populateRequirements(offersResponse.getRequiredInformation());

            // Without a form, no slot ever calls onImageLoaded, so the scroll view is shown and
            // the spinner hidden directly.
            if (offersResponse.getUiComponents() != null && offersResponse.getUiComponents().getUserInfoForm() != null)
            {
                /* put all the dynamic values into our views and determine if we need to load in external resources for them */
                final UserInfoForm form = offersResponse.getUiComponents().getUserInfoForm();

                Utils.assertRunningOnMainThread();
                titleView.setText(form.getTitle());
                // The title colour is built with an alpha of 1f, where the background uses the
                // alpha value from the form.
                titleView.setTextColor(DraraTixViewUtilities.getColor(1f, form.getTitle_color()));
                titleView.setTextSize(form.getTitle_size());

                // The current display width serves as the size constraint for every image fetch
                // here, so the fetched variants match the current orientation.
                int width = DraraTixViewUtilities.displayWidth(this);

                //load background image if available
                if (form.getBackground_image() != null)
                {
                    // With a background image, the callback object gets the form as well, which
                    // lets the background colour be applied as a fallback. Without one, the colour
                    // is applied here and the slot counts as loaded at once.
                    DraraTixViewUtilities.fetchAppropriateImageForSize(form.getBackground_image(), SizeConstraint.forWidth(width), new DraraTixRequiredInformationActivity$4(this, form));
                }
                else
                {
                    backgroundLayout.setBackgroundColor(DraraTixViewUtilities.getColor(form.getBackground_alpha(), form.getBackground_color()));
                    onImageLoaded();
                }

                //load titleViewBackground if it exists
                if (form.getTitle_background_image() != null)
                {
                    // Each remaining image slot calls onImageLoaded straight away when the form
                    // has no image for it, so the five-slot count still reaches zero.
                    DraraTixViewUtilities.fetchAppropriateImageForSize(form.getTitle_background_image(), SizeConstraint.forWidth(width), new DraraTixRequiredInformationActivity$5(this));
                }
                else
                {
                    onImageLoaded();
                }

                if (form.getFooter_image() != null)
                {
                    DraraTixViewUtilities.fetchAppropriateImageForSize(form.getFooter_image(), SizeConstraint.forWidth(width), new DraraTixRequiredInformationActivity$6(this));
                }
                else
                {
                    onImageLoaded();
                }

                if (form.getSubmit_button_image() != null)
                {
                    DraraTixViewUtilities.fetchAppropriateImageForSize(form.getSubmit_button_image(), SizeConstraint.forWidth(width), new DraraTixRequiredInformationActivity$7(this));
                }
                else
                {
                    onImageLoaded();
                }

                if (form.getTitle_transition_image() != null)
                {
                    DraraTixViewUtilities.fetchAppropriateImageForSize(form.getTitle_transition_image(), SizeConstraint.forWidth(width), new DraraTixRequiredInformationActivity$8(this));
                }
                else
                {
                    onImageLoaded();
                }
            }
            else
            {
                scrollView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        // The tree is fully built before it is attached, but images can still arrive later through
        // the callbacks.
        setContentView(rootLayout, rootLayoutParams);

        // The impression is tracked only when the form was actually built; both early returns
        // above skip it.
        DependencyHolder.getInstance().draraTixLibrary.sendTrackImpression("userInfo", null, null, 0, 0, 0, 0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Stopping the activity clears the submitted flag, so after the user returns, the submit
     * button accepts a new submission even if the earlier request has not answered. Any open date
     * dialog is dismissed, which also detaches the date listener through DetachableSetListener.
     */
    @Override
    protected void onStop()
    {
        // If dialog is still visible, dismiss it.
        submitted = false;
        if (datePickerDialog != null)
        {
            datePickerDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        // Backing out while the response still lists at least one offer returns result 4 together
        // with the launching intent. An empty or null offer list returns 2.
        if (offersResponse.getOffersAvailable() != null && offersResponse.getOffersAvailable().size() > 0)
        {
            setResult(4, getIntent());
        }
        else
        {
            setResult(2);
        }

        super.onBackPressed();
    }

    /**
     * Adds a label and an input to the scroll content for each requirement, in list order,
     * followed by the submit button and the footer image view. The submit handler keeps the same
     * requirements list, which it uses for validation.
     */
    private void populateRequirements(final List<Requirement> requirements)
    {
        Utils.assertRunningOnMainThread();

        // Populate user input fields
        for (Requirement requirement : requirements)
        {
            // Create the title label view
            TextView titleLabel = new TextView(this);
            titleLabel.setText(requirement.getTitle());
            titleLabel.setTextSize(18.0f);
            titleLabel.setTextColor(Color.WHITE);
            titleLabel.setShadowLayer(1, 1, 1, Color.BLACK);

            // Create the layout for the title label
            LinearLayout.LayoutParams titleLabelLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleLabelLayout.setMargins((int) (density * 10), (int) (density * 5), 0, (int) (density * 5));

            // Only SingleSelectSet and Date produce views. Any other type adds neither a label nor
            // an input, because the label is added inside each case.
            switch (requirement.getType())
            {
                case SingleSelectSet:
                {
                    // Create a radio group view
                    RadioGroup radioGroup = new RadioGroup(this);
                    // The group is tagged with the Requirement object itself. getRequirementValue
                    // finds it again with findViewWithTag, which compares tags with equals.
                    radioGroup.setId(nextViewId++);
                    radioGroup.setTag(requirement);
                    for (Value value : requirement.getValues())
                    {
                        // Create a radio button view
                        RadioButton radioButton = new RadioButton(this);
                        radioButton.setId(nextViewId++);
                        // Each radio button carries the value string to submit as its tag, while
                        // its visible text is the label.
                        radioButton.setTag(value.getValue());
                        radioButton.setText(value.getLabel());
                        radioGroup.addView(radioButton);
                    }

                    // Add views to root layout
                    contentLayout.addView(titleLabel, titleLabelLayout);
                    contentLayout.addView(radioGroup, titleLabelLayout);
                    break;
                }
                case Date:
                {
                    // Create the date picker view
                    final EditText dateInput = new EditText(this);
                    dateInput.setContentDescription(requirement.getName());
                    dateInput.setId(nextViewId++);
                    dateInput.setTag(requirement);
                    // With focus turned off, a tap never opens the soft keyboard; it only opens
                    // the date dialog, so the text changes only through onDateSet.
                    dateInput.setFocusable(false);
                    dateInput.setFocusableInTouchMode(false);
                    dateInput.setClickable(true);
                    dateInput.setHint("Tap to select date...");
                    dateInput.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The real listener is wrapped so that the dialog holds only the
                            // wrapper, whose delegate is cleared once the dialog window detaches.
                            final DetachableSetListener datePickerListener = DetachableSetListener.wrap(new DatePickerDialog.OnDateSetListener()
                            {
                                @Override
                                public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay)
                                {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    // Clearing first resets the time fields to midnight, so only
                                    // the picked date is formatted. For example, year 2001, month
                                    // 2 and day 5 become "2001-03-05", because Calendar months are
                                    // zero-based like the picker's.
                                    calendar.clear();
                                    calendar.set(selectedYear, selectedMonth, selectedDay);
                                    Date selectedDate = calendar.getTime();
                                    dateInput.setText(dateFormat.format(selectedDate));
                                    // Storing the pick here makes the next dialog for any date
                                    // field open at this date.
                                    DraraTixRequiredInformationActivity.this.selectedDate.year = selectedYear;
                                    DraraTixRequiredInformationActivity.this.selectedDate.month = selectedMonth;
                                    DraraTixRequiredInformationActivity.this.selectedDate.day = selectedDay;
                                }
                            });

                            // The dialog is kept in a field so that onStop can dismiss it. Each
                            // tap replaces the field with a new dialog.
                            datePickerDialog = new DatePickerDialog(DraraTixRequiredInformationActivity.this, datePickerListener, selectedDate.year, selectedDate.month, selectedDate.day);
                            datePickerDialog.setTitle(requirement.getTitle());
                            datePickerDialog.show();
                            // Registered after show(), so the dialog's decor view exists when the
                            // window attach listener is added.
                            datePickerListener.clearOnDetach(datePickerDialog);
                        }
                    });

                    // Create the layout for the date picker view
                    LinearLayout.LayoutParams dateInputLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dateInputLayout.setMargins((int) (density * 10), (int) (density * 5), (int) (density * 10), (int) (density * 5));

                    // Add the views to the root layout
                    contentLayout.addView(titleLabel, titleLabelLayout);
                    contentLayout.addView(dateInput, dateInputLayout);
                    break;
                }
            }
        }

        // Create the submit button
        submitButton = new Button(this);
        submitButton.setId(9);
        submitButton.setText("Submit");
        // The pressed state is listed first because StateSet.WILD_CARD matches every state.
        // Pressed text is white, all other text black.
        submitButton.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        StateSet.WILD_CARD
                },
                new int[]{
                        Color.WHITE,
                        Color.BLACK
                }));
        submitButton.setTextSize(16.0f);
        submitButton.setShadowLayer(1, 1, 1, Color.GRAY);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utils.assertRunningOnMainThread();

                // Ensure all requirements are valid
                boolean valid = true;
                // Valid values are collected here first and stored on the user only after every
                // requirement has passed. A repeated requirement name keeps the later value.
                Map<String, String> reqMap = new HashMap<>();
                for (Requirement requirement : requirements)
                {
                    String value = getRequirementValue(requirement);
                    switch (requirement.getType())
                    {
                        case SingleSelectSet:
                            // A radio group with nothing checked yields null and fails validation.
                            // A date field fails on null or on empty text, which is its state
                            // until a date is picked.
                            if (value == null)
                            {
                                DraraTixLog.v("Requirement not entered: " + requirement.getName());
                                valid = false;
                                break;
                            }
                            else
                            {
                                reqMap.put(requirement.getName(), value);
                                break;
                            }
                        case Date:
                            if (value == null || value.length() <= 0)
                            {
                                DraraTixLog.v("Requirement not entered: " + requirement.getName());
                                valid = false;
                                break;
                            }
                            else
                            {
                                reqMap.put(requirement.getName(), value);
                                break;
                            }
                    }

                    // Stop at the first missing requirement
                    if (!valid)
                    {
                        // Leaves the loop at the first missing value, so later requirements are
                        // not read or logged.
                        break;
                    }
                }

                // Invalid requirement
                if (!valid || submitted)
                {
                    // When a submission is already in flight, the toast says "Please wait." even
                    // if fields are also missing.
                    Toast.makeText(DraraTixRequiredInformationActivity.this, submitted ? "Please wait." : "Please fill in all fields.", Toast.LENGTH_LONG).show();
                    return;
                }
                submitted = true;

                /* User is submitting to satisfy an offers info */
                DependencyHolder.getInstance().draraTixUser.offerHasBeenShown();

                // Runs only after offerHasBeenShown, with each key and value from the checked map,
                // before the new offers request. The request then reports through offersListener,
                // which sets the result and finishes the activity.
                for (String key : reqMap.keySet())
                {
                    String val = reqMap.get(key);
                    DependencyHolder.getInstance().draraTixUser.addToRequiredInformation(key, val);
                }

                DependencyHolder.getInstance().draraTixUser.requestOffers(offersListener, "userInfoSubmission");
            }
        });

        // Create the layout for the submit button
        LinearLayout.LayoutParams submitButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gives 10dp of side margin, scaled by density, for example 20px each side at density 2.0.
        submitButtonParams.setMargins((int) (density * 10), 0, (int) (density * 10), 0);
        submitButtonParams.gravity = Gravity.CENTER_HORIZONTAL;

        // Add the button to the view hierarchy
        contentLayout.addView(submitButton, submitButtonParams);

        // Create footer image view
        footerImage = new ImageView(this);
        // The footer view is created empty here. FooterImageSetRunnable later sets its background,
        // if a footer image is fetched.
        footerImage.setId(8);

        // Create footer image layout
        LinearLayout.LayoutParams footerImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footerImageParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(footerImage, footerImageParams);
    }

    /**
     * Returns the value of the requirement - checks all typed versions of the requirement.
     *
     * @param requirement to check the value for.
     * @return the value if one exists, or null if no value is set.
     */
    private String getRequirementValue(Requirement requirement)
    {
        Utils.assertRunningOnMainThread();

        String value = null;
        switch (requirement.getType())
        {
            case SingleSelectSet:
                // Finds the group by its Requirement tag and returns the tag string of the first
                // checked button, or null when no button is checked.
                RadioGroup radioGroup = (RadioGroup) rootLayout.findViewWithTag(requirement);
                for (int childIndex = 0; childIndex < radioGroup.getChildCount(); ++childIndex)
                {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(childIndex);
                    if (radioButton.isChecked())
                    {
                        // The value is the button's tag, set from the requirement value, not the
                        // button's visible label.
                        value = (String) radioButton.getTag();
                        break;
                    }
                }
                break;
            case Date:
                // Returns the formatted text, for example "2001-03-05", or an empty string when no
                // date has been picked yet.
                EditText dateInput = (EditText) rootLayout.findViewWithTag(requirement);
                if (dateInput != null)
                {
                    value = dateInput.getText().toString();
                }
                break;
        }
        return value;
    }

    /**
     * Preloads the required information images for both screen orientations.
     * @param offersAvailableResponse the json that was received from the network request for offers
     */
    public static void preloadRequiredImages(OffersAvailableResponse offersAvailableResponse, Context context)
    {
        Utils.assertRunningOnMainThread();
        // Width and height are both used as widths, so the images are fetched for portrait and for
        // landscape. For example, a 1080 by 1920 display fetches 1080 and 1920 widths.
        int width = DraraTixViewUtilities.displayWidth(context);
        // A static method that can run before the activity starts, since it needs only a Context
        // and the response.
        int altWidth = DraraTixViewUtilities.displayHeight(context);

        if (offersAvailableResponse.getUiComponents() != null && offersAvailableResponse.getUiComponents().getUserInfoForm() != null)
        {
            final UserInfoForm form = offersAvailableResponse.getUiComponents().getUserInfoForm();
            if (form.getBackground_image() != null)
            {
                DraraTixViewUtilities.fetchAppropriateImageForSize(form.getBackground_image(), SizeConstraint.forWidth(width), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(form.getBackground_image(), SizeConstraint.forWidth(altWidth), null);
            }

            if (form.getFooter_image() != null)
            {
                DraraTixViewUtilities.fetchAppropriateImageForSize(form.getFooter_image(), SizeConstraint.forWidth(width), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(form.getFooter_image(), SizeConstraint.forWidth(altWidth), null);
            }

            if (form.getSubmit_button_image() != null)
            {
                // The submit button image is fetched 20px narrower in each orientation, for
                // example 1060 and 1900. Every fetch here passes a null callback, and the
                // transition image is not fetched.
                DraraTixViewUtilities.fetchAppropriateImageForSize(form.getSubmit_button_image(), SizeConstraint.forWidth(width - 20), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(form.getSubmit_button_image(), SizeConstraint.forWidth(altWidth - 20), null);
            }

            if (form.getTitle_background_image() != null)
            {
                DraraTixViewUtilities.fetchAppropriateImageForSize(form.getTitle_background_image(), SizeConstraint.forWidth(width), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(form.getTitle_background_image(), SizeConstraint.forWidth(altWidth), null);
            }
        }
    }

    /**
     * Utility class to simplify date picker dialog listener.
     */
    public static final class DetachableSetListener implements DatePickerDialog.OnDateSetListener
    {
        /**
         * Builds a wrapper around the given listener, since the constructor is private.
         */
        public static DetachableSetListener wrap(DatePickerDialog.OnDateSetListener listener)
        {
            return new DetachableSetListener(listener);
        }

        /**
         * Not final, because clearOnDetach sets it to null when the dialog window detaches.
         */
        private DatePickerDialog.OnDateSetListener delegate;

        private DetachableSetListener(DatePickerDialog.OnDateSetListener delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day)
        {
            // After detachment the delegate is null and a late date-set call does nothing.
            if (delegate != null) delegate.onDateSet(datePicker, year, month, day);
        }

        /**
         * Calls getWindow() on the given dialog without a null check, so it expects a dialog that
         * has a window, such as one that has just been shown.
         */
        public void clearOnDetach(Dialog dialog)
        {
            dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener()
            {
                @Override
                public void onWindowAttached()
                {
                }

                @Override
                public void onWindowDetached()
                {
                    // Dropping the delegate releases the listener, which captures the activity and
                    // the date input, once the dialog is gone.
                    delegate = null;
                }
            });
        }
    }

    /**
     * Called once per image slot, whether the image was fetched or a fallback was used. It must
     * run on the main thread because it changes view visibility.
     */
    final void onImageLoaded()
    {
        Utils.assertRunningOnMainThread();
        // Do not show required information until image has been loaded
        DraraTixLog.v("Image loaded");
        // With a start value of 5, the first four calls only log "4 left" down to "1 left", and
        // the fifth reveals the form.
        --pendingImageCount;
        // Uses <= rather than ==, so extra calls after zero keep the form shown rather than
        // skipping the reveal.
        if (pendingImageCount <= 0)
        {
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        else
        {
            DraraTixLog.v(" - " + pendingImageCount + " left");
        }
    }

    /**
     * Applies a fetched background image, built from the bitmap in ImageCacheManager under the
     * image URL, to the background layout, then counts the background slot as loaded.
     */
    static final class BackgroundImageSetRunnable
            implements Runnable
    {

        BackgroundImageSetRunnable(DraraTixRequiredInformationActivity$4 parent, Image image)
        {
            this.parent = parent;
            this.image = image;
        }

        public final void run()
        {
            DraraTixLog.v("run()");
            parent.activity.backgroundLayout.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(image, -1, ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl())));
            parent.activity.onImageLoaded();
        }

        final Image image;
        final DraraTixRequiredInformationActivity$4 parent;
    }

    /**
     * Fallback for the background slot: applies the form's background colour and alpha, and still
     * counts the slot so the form is revealed.
     */
    static final class BackgroundColorSetRunnable
            implements Runnable
    {

        BackgroundColorSetRunnable(DraraTixRequiredInformationActivity$4 parent)
        {
            this.parent = parent;
        }

        public final void run()
        {
            parent.activity.backgroundLayout.setBackgroundColor(DraraTixViewUtilities.getColor(parent.form.getBackground_alpha(), parent.form.getBackground_color()));
            parent.activity.onImageLoaded();
        }

        final DraraTixRequiredInformationActivity$4 parent;
    }

    /**
     * Sets the title container background from the cached bitmap, then counts the title background
     * slot.
     */
    static final class TitleImageSetRunnable
            implements Runnable
    {

        TitleImageSetRunnable(DraraTixRequiredInformationActivity$5 parent, Image image)
        {
            this.parent = parent;
            this.image = image;
        }

        public final void run()
        {
            DraraTixLog.v("run()");
            parent.activity.titleContainer.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(image, -1, ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl())));
            parent.activity.onImageLoaded();
        }

        final Image image;
        final DraraTixRequiredInformationActivity$5 parent;
    }

    /**
     * The footer view is null-checked before its background is set, but the slot is counted either
     * way, so the reveal count still advances.
     */
    static final class FooterImageSetRunnable
            implements Runnable
    {

        FooterImageSetRunnable(DraraTixRequiredInformationActivity$6 parent, Image image)
        {
            this.parent = parent;
            this.image = image;
        }

        public final void run()
        {
            DraraTixLog.v("run()");
            if (parent.activity.footerImage != null)
            {
                parent.activity.footerImage.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(image, -1, ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl())));
            }
            parent.activity.onImageLoaded();
        }

        final Image image;
        final DraraTixRequiredInformationActivity$6 parent;
    }

    /**
     * Gets its payload as an Object and casts it to Image. It sets the transition view background
     * only when that view exists, and always counts the slot.
     */
    static final class TransitionImageSetRunnable
            implements Runnable
    {

        TransitionImageSetRunnable(DraraTixRequiredInformationActivity$8 parent, Object data)
        {
            this.parent = parent;
            this.data = data;
        }

        public final void run()
        {
            Image image1 = (Image)data;
            ImageView transitionImage = parent.activity.transitionImage;
            if (transitionImage != null)
            {
                transitionImage.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(image1, -1, ImageCacheManager.getInstance().getBitmapFromCache(image1.getUrl())));
            }
            parent.activity.onImageLoaded();
        }

        final Object data;
        final DraraTixRequiredInformationActivity$8 parent;
    }
}
