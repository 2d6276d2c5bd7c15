/*
 * Builds an input form at runtime from the requirement list of the current offers response, one
 * number field, date field or radio group per requirement, each tagged with its Requirement so its
 * value can be read back by tag. Styling images load asynchronously, and a countdown of five
 * pending images keeps the form hidden behind a progress bar until onImageLoaded runs it down. On
 * submit, submitForm reads every field through getEnteredValue, checks it, stores the values in
 * the offer holder and requests offers; offersListener then sets a result code and finishes.
 * openUrlInWebView shows an embedded web view that back presses navigate and then close before
 * they leave the screen.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratix.android.R;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.api.data.Requirement;
import com.draratix.android.sdk.api.data.UserInfoForm;
import com.draratix.android.sdk.api.data.Value;
import com.draratix.android.sdk.api.data.prequal.Footer;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;
import com.draratix.android.sdk.utility.SizeConstraint;
import com.draratix.android.sdk.utility.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the form for the information that is required before offers can be requested.
 */
public class DraraTixRequiredInformationActivity extends Activity
{
    LinearLayout infoBackground;
    FrameLayout titleBackground;
    ImageView footerImage;
    ImageView titleTransitionImage;
    WebView webView;
    LinearLayout webViewContainer;
    Calendar calendar;
    /**
     * Today's month and day twenty years back, built in onCreate; the month uses Calendar
     * numbering, which starts at 0 for January.
     */
    DateFields defaultDate;
    Button submitButton;
    /**
     * Dismissed in onStop whenever it is set, so a picker does not stay open across a stop.
     */
    DatePickerDialog datePickerDialog;
    float density;
    /**
     * Set before a load whose completion should wipe the back history; onPageFinished clears the
     * history once and resets the flag, so after closeWebView or openUrlInWebView the web view
     * cannot go back into earlier pages and a back press closes it instead.
     */
    boolean webViewClosing = false;
    /**
     * Blocks a second offer request while one is in flight; submitForm sets it and onStop resets
     * it, so a form submitted again after the screen returns from the background sends again.
     */
    boolean submitted = false;
    ImageView footerImageView;
    private ScrollView scroller;
    private LinearLayout formContainer;
    private TextView titleTextView;
    private ProgressBar progressBar;
    private LinearLayout footerLayout;
    private TextView footerTextView;
    /**
     * Taken from the offer holder in onCreate; onBackPressed, setVisuals, onImageLoaded and
     * submitForm all read it after that.
     */
    OffersAvailableResponse offersResponse = null;
    //counts how many images haven't been loaded yet
    private int pendingImages = 5;


    /**
     * Receives the outcome of the request that submitForm starts: an error reports
     * OFFER_CANCELLED, both offers and no offers report REQUIRED_INFO_ENTERED, and every outcome
     * closes the screen. Each callback checks that it runs on the main thread because it touches
     * activity state.
     */
    OnOffersAvailableBaseImpl offersListener = new OnOffersAvailableResponseImpl(
            new OnOffersAvailableResponseListener() {
                @Override
                public void onError(int i, Exception e) {
                    Utils.assertRunningOnMainThread();
                    setResult(DraraTixHelper.OFFER_CANCELLED);
                    finish();
                }

                @Override
                public void onOffersAvailable(OffersAvailableResponse response) {
                    Utils.assertRunningOnMainThread();
                    setResult(DraraTixHelper.REQUIRED_INFO_ENTERED);
                    finish();
                }

                @Override
                public void onNoOffersAvailable(OffersAvailableResponse response) {
                    Utils.assertRunningOnMainThread();
                    setResult(DraraTixHelper.REQUIRED_INFO_ENTERED);
                    finish();
                }
            });

    /**
     * Forwards date-set callbacks to a delegate that can be cut off later, after which picks made
     * in the dialog are ignored.
     */
    public static final class DetachableSetListener implements DatePickerDialog.OnDateSetListener {
        DatePickerDialog.OnDateSetListener delegate;

        private DetachableSetListener(DatePickerDialog.OnDateSetListener delegate) {
            this.delegate = delegate;
        }

        public static DetachableSetListener wrap(DatePickerDialog.OnDateSetListener delegate) {
            return new DetachableSetListener(delegate);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (delegate != null) {
                delegate.onDateSet(view, year, monthOfYear, dayOfMonth);
            }
        }

        /**
         * Clears the delegate and always returns null, letting a caller drop its own reference to
         * the listener in the same assignment.
         */
        static DatePickerDialog.OnDateSetListener detach(DetachableSetListener listener) {
            listener.delegate = null;
            return null;
        }
    }

    /**
     * Called when the activity is created.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //consider cancelling the offer if the activity is destroyed
        super.onCreate(savedInstanceState);

        // Density turns the dp margins used for form fields into pixels, e.g. 10 dp at density 3.0
        // gives 30 px.
        final Resources resources = getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        density = metrics.density;

        // If there's no DraraTixHelper instance, we shouldn't attempt to continue the offer, so just cancel now and return
        if (DraraTixHelper.getInstance() == null) {
            DraraTixLog.w("Cancelling offer because DraraTixHelper is null.");
            setResult(DraraTixHelper.OFFER_CANCELLED);
            finish();
            return;
        }
        // Each early exit finishes before setContentView, which leaves the view fields null;
        // onDestroy checks webView for that case.
        if ( DependencyHolder.getInstance().getDraraTixOfferHolder() == null ) {
            DraraTixLog.w("DraraTixOfferHolder instance is null when creating DraraTixOfferViewerActivity. Cancelling offer.");
            setResult(DraraTixHelper.OFFER_CANCELLED);
            finish();
            return;
        }
        // A non-null saved state means the activity is being recreated rather than started fresh;
        // the form is not restored then, so the offer is cancelled.
        if ( savedInstanceState != null ) {
            DraraTixLog.d("Cancelling offer because activity was destroyed.");
            setResult(DraraTixHelper.OFFER_CANCELLED);
            finish();
            return;
        }
        offersResponse = DependencyHolder.getInstance().getDraraTixOfferHolder().getCurrentOffers();
        if (offersResponse == null) {
            // No result code is set on this path, so the caller receives the platform default
            // RESULT_CANCELED rather than OFFER_CANCELLED.
            DependencyHolder.getInstance().publisherDataConnector.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "Offer is null inside the bundle", 5);
            finish();
            return;
        }

        setContentView(R.layout.prequal_layout);
        // setup the date picker
        calendar = Calendar.getInstance();
        defaultDate = new DateFields(calendar.get(Calendar.YEAR) - 20,
                                     calendar.get(Calendar.MONTH),
                                     calendar.get(Calendar.DAY_OF_MONTH));

        //get views
        webView = (WebView) findViewById(R.id.draratix_webview);
        // Overview mode with a wide viewport makes pages open zoomed out to the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first page that finishes after a flagged load clears the history; later
                // pages keep theirs, so going back inside the web view still works.
                if (webViewClosing) {
                    webViewClosing = false;
                    webView.clearHistory();
                }
                super.onPageFinished(view, url);
            }
        });
        ImageView closeButton = (ImageView) findViewById(R.id.draratix_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DraraTixLog.d("Closing new window.");
                closeWebView();
            }
        });
        webViewContainer = (LinearLayout) findViewById(R.id.draratix_webview_container);
        infoBackground = (LinearLayout) findViewById(R.id.draratix_info_background);
        scroller = (ScrollView)findViewById(R.id.draratix_scroller);
        formContainer = (LinearLayout)findViewById(R.id.draratix_form_container);
        titleBackground = (FrameLayout) findViewById(R.id.draratix_title_background);
        titleTextView = (TextView) findViewById(R.id.draratix_title_textview);
        titleTransitionImage = (ImageView) findViewById(R.id.draratix_title_transition);
        progressBar = (ProgressBar) findViewById(R.id.draratix_progress);
        footerLayout = (LinearLayout)findViewById(R.id.draratix_info_footer);
        footerImageView = (ImageView)findViewById(R.id.draratix_info_footer_image);
        footerTextView = (TextView)findViewById(R.id.draratix_info_footer_textview);


        List<Requirement> infoList = null;
        if (offersResponse != null) {
            infoList = offersResponse.requiredInformation;
            //dynamically create form based on requirements
            Utils.assertRunningOnMainThread();
            submitButton = (Button) findViewById(R.id.draratix_submit_button);
            // Each requirement adds a label and then a field to formContainer in list order; every
            // field is tagged with its Requirement object, which getEnteredValue later passes to
            // findViewWithTag to find the field again.
            for (final Requirement requirement : infoList) {
                TextView prompt = new TextView(this);
                prompt.setText(requirement.title);
                prompt.setTextSize(18);
                prompt.setTextColor(Color.WHITE);
                prompt.setShadowLayer(1, 1, 1, Color.BLACK);
                final LinearLayout.LayoutParams labelLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                labelLP.setMargins((int) (10 * density),
                                   (int) (5 * density),
                                   0,
                                   (int) (5 * density));


                switch (requirement.type) {
                    case NaturalNumber:
                        final EditText number = new EditText(this);
                        number.setContentDescription(requirement.name);
                        number.setTag(requirement);
                        number.setInputType(InputType.TYPE_CLASS_NUMBER);
                        if (requirement.hint != null) {
                            number.setHint(requirement.hint);
                        }
                        // Both the range filter and a length filter apply; the length cap is the
                        // digit count of max, e.g. a max of 120 allows at most 3 digits.
                        InputFilter[] ranges = new InputFilter[2];
                        ranges[0] = new RangeInputFilter(requirement.min, requirement.max);
                        ranges[1] = new InputFilter.LengthFilter(String.valueOf(requirement.max).length());
                        number.setFilters(ranges);
                        // Restricting keys to digits keeps signs and decimal points out, so the
                        // filters only ever see digit text.
                        number.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                        LinearLayout.LayoutParams fieldLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        fieldLP.setMargins((int) (10 * density),
                                           (int) (5 * density),
                                           (int) (10 * density),
                                           (int) (5 * density));

                        formContainer.addView(prompt, labelLP);
                        formContainer.addView(number, fieldLP);
                        break;
                    case Date:
                        final EditText date = new EditText(this);
                        date.setContentDescription(requirement.name);
                        date.setTag(requirement);

                        // The date field never takes focus or opens the keyboard; its value comes
                        // from the click listener set below.
                        date.setFocusable(false);
                        date.setFocusableInTouchMode(false);
                        date.setClickable(true);
                        if (requirement.hint != null) {
                            date.setHint(requirement.hint);
                        }
                        date.setOnClickListener(new RequiredInfoDateFieldClickListener(this, date, requirement));
                        fieldLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        fieldLP.setMargins((int) (10 * density),
                                (int) (5 * density),
                                (int) (10 * density),
                                (int) (5 * density));
                        formContainer.addView(prompt, labelLP);
                        formContainer.addView(date, fieldLP);

                        break;
                    case SingleSelectSet:
                        RadioGroup radio = new RadioGroup(this);
                        radio.setTag(requirement);
                        //add a radio button for each possible response
                        for (Value choice : requirement.values) {
                            // Each button is tagged with the choice's value, which getEnteredValue
                            // returns, while the label is only shown.
                            RadioButton button = new RadioButton(this);
                            button.setTag(choice.value);
                            button.setText(choice.label);
                            radio.addView(button);
                        }

                        formContainer.addView(prompt, labelLP);
                        // The group reuses the label's wrap-content layout parameters rather than
                        // the full-width field parameters.
                        formContainer.addView(radio, labelLP);
                        break;
                }
            }

            //create a button selector
            ColorStateList buttonColors = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            StateSet.WILD_CARD,
                    },
                    new int[]{
                            Color.WHITE, //pressed
                            Color.BLACK, //default
                    }
            );
            // The text is white while pressed and black in every other state, since the wildcard
            // entry matches whatever the pressed entry did not.
            submitButton.setTextColor(buttonColors);
            submitButton.setShadowLayer(1, 1, 1, Color.GRAY);

            //when the submit button is pressed, check all the views for validity
            submitButton.setOnClickListener(new RequiredInfoSubmitClickListener(this, infoList));

            footerImage = (ImageView) findViewById(R.id.draratix_footer_image);

            // Styling and the image countdown start only when the response carries a userInfoForm.
            if (offersResponse.uiComponents != null && offersResponse.uiComponents.userInfoForm != null) {
                setVisuals(offersResponse.uiComponents.userInfoForm);
            }
        }
        DependencyHolder.getInstance().publisherDataConnector.sendTrackImpression("userInfo", null, null, 0, 0, 0, 0);
    }

    @Override
    protected void onStop() {
        submitted = false;
        // close the date picker dialog if one is open
        if(datePickerDialog != null){
            datePickerDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // A visible web view takes back presses first: it steps back through its own history, then
        // closes, and only after that does back leave the screen.
        if (webViewContainer.getVisibility() == View.VISIBLE) {
            //consider the web view
            if (webView.canGoBack()) {
                //if there's something to go back to in the web viewer, do that
                webView.goBack();
            }
            else {
                //otherwise, close the web viewer
                closeWebView();
                webViewContainer.setVisibility(View.GONE);
            }
        }
        else {
            // With offers already available the caller gets REQUIRED_INFO_BACK_PRESS together with
            // this activity's starting intent; with none, the offer is cancelled.
            if (offersResponse.offers != null && offersResponse.offers.size() > 0) {
                setResult(DraraTixHelper.REQUIRED_INFO_BACK_PRESS, getIntent());
            }
            else {
                setResult(DraraTixHelper.OFFER_CANCELLED);
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the start of a touch is checked, so a drag that begins inside the field keeps
        // focus.
        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            final View view = getCurrentFocus();
            // get the current focused view and check if we need to close it
            // to release the input method
            if ( view instanceof EditText ) {
                Rect outRect = new Rect();
                // The global visible rect is in screen coordinates, the same as getRawX and
                // getRawY, so the check works wherever the field sits in the layout.
                view.getGlobalVisibleRect(outRect);
                // if we clicked outside of the current focused edit text
                // we should clear the focus
                if ( ! outRect.contains((int)event.getRawX(), (int)event.getRawY()) ) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the tap still reaches the view under it.
        return super.dispatchTouchEvent( event );
    }

    /**
     * Accepts an edit only if the resulting number does not exceed the larger of min and max, so
     * a prefix below the minimum can still be typed. The full range is checked at submit.
     */
    static final class RangeInputFilter implements InputFilter {
        private int min;
        private int max;

        RangeInputFilter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * The candidate is the field's existing text with the new characters appended, not
         * inserted at the cursor; returning null keeps the edit and an empty string drops it.
         * Example with max 120: typing 1 gives 1, kept; 2 gives 12, kept; 5 then gives 125, above
         * 120, dropped; 0 instead gives 120, kept.
         */
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                int input = Integer.parseInt(dest.toString() + source.toString());
                boolean isInRange;

                // When max is not greater than min the cap becomes min, so the filter always caps
                // at the larger of the two.
                if ( max > min ) {
                    isInRange = (input <= max);
                }
                else {
                    isInRange = (input <= min);
                }


                return isInRange ? null : "";
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Reached only after a parse failure, e.g. a digit run past Integer.MAX_VALUE, and
            // rejects the edit just like an out-of-range number.
            return "";
        }
    }

    /**
     * Returns the raw text for number and date fields and the tag of the checked button for a
     * choice set, or null when the field is not found or no button is checked; submitForm treats
     * null and empty alike as not entered.
     */
    final String getEnteredValue(Requirement requirement) {
        Utils.assertRunningOnMainThread();
        String value = null;
        switch (requirement.type) {
            case NaturalNumber:
                EditText number = (EditText) formContainer.findViewWithTag(requirement);
                if (number != null) {
                    value = number.getText().toString();
                }
                break;
            case Date:
                EditText date = (EditText) formContainer.findViewWithTag(requirement);
                if (date != null) {
                    value = date.getText().toString();

                }
                break;
            case SingleSelectSet:
                // A radio group holds only the RadioButtons added in onCreate, so each cast below
                // succeeds.
                RadioGroup radioGroup = (RadioGroup) formContainer.findViewWithTag(requirement);
                for (int index = 0; index < radioGroup.getChildCount(); index++) {
                    View childAt = radioGroup.getChildAt(index);
                    final RadioButton radioButton = (RadioButton) childAt;
                    if (radioButton.isChecked()) {
                        value = (String) radioButton.getTag();
                        break;
                    }
                }
                break;
        }
        return value;
    }

    /**
     * Applies the userInfoForm styling and starts five image loads, one per styled image; each
     * image that is absent calls onImageLoaded at once, so missing images count toward the five
     * just like loaded ones.
     */
    private void setVisuals(UserInfoForm userInfoForm) {
        Utils.assertRunningOnMainThread();
        titleTextView.setText(userInfoForm.title);
        titleTextView.setTextColor(DraraTixViewUtilities.getColor(1, userInfoForm.title_color));
        titleTextView.setTextSize(userInfoForm.title_size);
        int width = DraraTixViewUtilities.displayWidth(this);

        if(userInfoForm.background_image != null){
            DraraTixViewUtilities.fetchAppropriateImageForSize(
                    userInfoForm.background_image,
                    SizeConstraint.forWidth(width),
                    new RequiredInfoBackgroundImageListener(this, userInfoForm));
        }else {
            // Without a background image the plain background colour is used and the slot counts
            // as loaded straight away.
            infoBackground.setBackgroundColor(DraraTixViewUtilities.getColor(userInfoForm.background_alpha, userInfoForm.background_color));
            onImageLoaded();
        }

        if(userInfoForm.title_background_image != null){
            DraraTixViewUtilities.fetchAppropriateImageForSize(
                    userInfoForm.title_background_image,
                    SizeConstraint.forWidth(width),
                    new RequiredInfoTitleBackgroundImageListener(this));
        } else {
            onImageLoaded();
        }

        if(userInfoForm.footer_image != null) {
            DraraTixViewUtilities.fetchAppropriateImageForSize(
                    userInfoForm.footer_image,
                    SizeConstraint.forWidth(width),
                    new RequiredInfoFooterImageListener(this));
        } else {
            onImageLoaded();
        }

        if(userInfoForm.submit_button_image != null){
            DraraTixViewUtilities.fetchAppropriateImageForSize(
                    userInfoForm.submit_button_image,
                    SizeConstraint.forWidth(width),
                    new RequiredInfoSubmitButtonImageListener(this));
        }else {
            onImageLoaded();
        }

        if(userInfoForm.title_transition_image != null) {
            DraraTixViewUtilities.fetchAppropriateImageForSize(
                    userInfoForm.title_transition_image,
                    SizeConstraint.forWidth(width),
                    new RequiredInfoTransitionImageListener(this));
        }else{
            onImageLoaded();
        }

        // The footer is laid out from its style block apart from the countdown; it only becomes
        // visible in onImageLoaded once pendingImages reaches zero.
        if (offersResponse.uiComponents != null
                && offersResponse.uiComponents.userInfoForm != null
                && offersResponse.uiComponents.userInfoForm.footer != null) {
            Footer footer = offersResponse.uiComponents.userInfoForm.footer;

            // set layout constraints
            int footerLayoutMarginHorizontal = (int) DraraTixViewUtilities.convertDpToPixel(footer.style.margin.get(0), this);
            int footerLayoutMarginVertical = (int) DraraTixViewUtilities.convertDpToPixel(footer.style.margin.get(1), this);

            LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerLayoutParams.setMargins(footerLayoutMarginHorizontal, footerLayoutMarginVertical, footerLayoutMarginHorizontal, 0);
            footerLayout.setLayoutParams(footerLayoutParams);

            // set style
            int borderWidth = (int) DraraTixViewUtilities.convertDpToPixel(footer.style.border.borderWidth, this);
            footerLayout.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);

            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(DraraTixViewUtilities.parseColor(footer.style.backgroundColor));
            background.setStroke(borderWidth, DraraTixViewUtilities.parseColor(footer.style.border.borderColor));
            footerLayout.setBackground(background);

            // set on click listener
            footerLayout.setOnClickListener(new RequiredInfoFooterLinkClickListener(this, footer));

            // set up footer text view
            int footerTextViewMarginHorizontal = (int) DraraTixViewUtilities.convertDpToPixel(footer.style.padding.get(0), this);
            int footerTextViewMarginVertical = (int) DraraTixViewUtilities.convertDpToPixel(footer.style.padding.get(1), this);

            LinearLayout.LayoutParams footerTextViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerTextViewLayoutParams.setMargins(footerTextViewMarginHorizontal, footerTextViewMarginVertical, footerTextViewMarginHorizontal, footerTextViewMarginVertical);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // calculate font size based on percentage of screen height
            int fontSize = (int) (displayMetrics.heightPixels * footer.style.font.fontSizePercentage);

            footerTextView.setText(footer.text);
            footerTextView.setTextColor(DraraTixViewUtilities.parseColor(footer.style.font.fontColor));
            footerTextView.setTextAlignment(DraraTixViewUtilities.parseTextAlignment(footer.style.font.textAlignment));
            footerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            // The line height is added as extra spacing, with a multiplier of 1.
            footerTextView.setLineSpacing(footer.style.font.textLineHeight, 1);
            footerTextView.setLayoutParams(footerTextViewLayoutParams);

            // Load footer image
            if (footer.image != null && footer.image.portraitUrl != null) {
                int footerImageWidth = (int) DraraTixViewUtilities.convertDpToPixel(footer.image.width, this);
                int footerImageHeight = (int) DraraTixViewUtilities.convertDpToPixel(footer.image.height, this);

                LinearLayout.LayoutParams footerImageViewLayoutParams = new LinearLayout.LayoutParams(footerImageWidth, footerImageHeight);
                footerImageViewLayoutParams.setMargins(footerTextViewMarginHorizontal, footerTextViewMarginVertical, 0, footerTextViewMarginVertical);
                footerImageView.setLayoutParams(footerImageViewLayoutParams);

                ImageCacheManager.getInstance().fetchAndNotify(footer.image.portraitUrl, new RequiredInfoFooterLinkImageListener(this), null);
            }
        }
    }


    /**
     * Called once per styled image slot; when the count drops to zero or below the form is shown,
     * the spinner hidden and the footer revealed if the form has one. Reading
     * uiComponents.userInfoForm holds up because setVisuals, which starts the countdown, only runs
     * when both are present.
     */
    final void onImageLoaded() {
        Utils.assertRunningOnMainThread();
        DraraTixLog.v("Image loaded");
        pendingImages--;
        if(pendingImages <= 0) {
            scroller.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            if (offersResponse.uiComponents.userInfoForm.footer != null) {
                footerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            DraraTixLog.v (" - " + pendingImages + " left");
        }
    }

    /**
     * Loading a blank page drops the current content, and the flag makes that page's finish clear
     * the history.
     */
    private void closeWebView() {
        DraraTixLog.d("Closing new window.");
        webViewContainer.setVisibility(View.GONE);
        webViewClosing = true;
        webView.loadUrl("about:blank");
    }

    @Override
    public void onDestroy() {
        // webView stays null when onCreate exits before setContentView.
        if ( webView != null ) {
            webView.destroy();
        }
        super.onDestroy();
    }

    // validates the entered values and, if all are valid, requests offers with them
    static void submitForm(DraraTixRequiredInformationActivity activity, List list) {
        Utils.assertRunningOnMainThread();
        boolean allValid = true;
        Map<String, String> enteredValues = new HashMap<>();
        // Inside the switch, continue moves on to the next requirement, while break only leaves
        // the switch and falls to the loop's own break below, which ends validation.
        for (Requirement requirement : (List<Requirement>) list) {
            String value = activity.getEnteredValue(requirement);
            if (value == null || value.length() == 0) {
                DraraTixLog.v("Requirement not entered: " + requirement.name);
                allValid = false;
                break;
            }
            switch (requirement.type) {
                case Date:
                case SingleSelectSet:
                    enteredValues.put(requirement.name, value);
                    continue;
                case NaturalNumber:
                    try {
                        int number = Integer.parseInt(value);
                        // Bounds are inclusive, e.g. min 18 and max 99 accept 18 and 99 but reject
                        // 17 and 100.
                        if (number >= requirement.min.intValue() && number <= requirement.max.intValue()) {
                            enteredValues.put(requirement.name, value);
                            continue;
                        }
                        DraraTixLog.v("Requirement not entered: " + requirement.name);
                    }
                    catch (NumberFormatException e) {
                        DraraTixLog.v("Requirement not parsable: " + requirement.name);
                    }
                    allValid = false;
                    break;
                default:
                    continue;
            }
            break;
        }
        // A valid form is sent only once; while a request is pending the toast asks the user to
        // wait, and that message also wins over the fill-in message for an invalid form.
        if (allValid && !activity.submitted) {
            activity.submitted = true;
            // The offer is marked shown and every value is stored in the holder before the request
            // that uses them is made.
            DependencyHolder.getInstance().getDraraTixOfferHolder().offerHasBeenShown();
            for (String name : enteredValues.keySet()) {
                String enteredValue = enteredValues.get(name);
                DependencyHolder.getInstance().getDraraTixOfferHolder().addToRequiredInformation(name, enteredValue);
            }
            DependencyHolder.getInstance().getDraraTixOfferHolder()
                    .requestOffersFromPrequal(activity.offersListener, "userInfoSubmission", activity.offersResponse);
            return;
        }
        Toast.makeText(activity,
                activity.submitted ? activity.getResources().getString(R.string.MSG_PLEASE_WAIT)
                        : activity.getResources().getString(R.string.MSG_PLEASE_FILL_IN_ALL_FIELDS),
                Toast.LENGTH_LONG).show();
    }

    // opens the given url in the web view
    static void openUrlInWebView(DraraTixRequiredInformationActivity activity, String url) {
        // Setting the flag before loading makes the new page's finish clear the history, so back
        // from it closes the viewer rather than returning to an earlier page.
        activity.webViewClosing = true;
        activity.webView.loadUrl(url);
        activity.webViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Warms the image cache for four of the form images at both the screen width and the screen
     * height, so either orientation can find a matching size; the title transition image is not
     * preloaded here.
     */
    public static void preloadRequiredImages(OffersAvailableResponse response, Context context) {
        Utils.assertRunningOnMainThread();
        final int width = DraraTixViewUtilities.displayWidth(context);
        final int height = DraraTixViewUtilities.displayHeight(context);

        if ((response.uiComponents != null) && (response.uiComponents.userInfoForm != null)){
            UserInfoForm userInfoForm = response.uiComponents.userInfoForm;
            if(userInfoForm.background_image != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize( userInfoForm.background_image, SizeConstraint.forWidth(width), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize( userInfoForm.background_image, SizeConstraint.forWidth(height), null);
            }
            if(userInfoForm.footer_image != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize( userInfoForm.footer_image, SizeConstraint.forWidth(width), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize( userInfoForm.footer_image, SizeConstraint.forWidth(height), null);
            }
            if(userInfoForm.submit_button_image != null) {
                // The submit button image is sized 20 pixels narrower than the screen in each
                // orientation.
                DraraTixViewUtilities.fetchAppropriateImageForSize( userInfoForm.submit_button_image, SizeConstraint.forWidth(width - 20), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize( userInfoForm.submit_button_image, SizeConstraint.forWidth(height - 20), null);
            }
            if(userInfoForm.title_background_image != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize( userInfoForm.title_background_image, SizeConstraint.forWidth(width), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize( userInfoForm.title_background_image, SizeConstraint.forWidth(height), null);
            }
        }
    }

    /**
     * Holds one day with a Calendar month index; onCreate uses it for the picker's default date.
     */
    final class DateFields {
        int year;
        int month;
        int dayOfMonth;

        DateFields(int year, int month, int dayOfMonth) {
            this.year = year;
            this.month = month;
            this.dayOfMonth = dayOfMonth;
        }

    }
}
