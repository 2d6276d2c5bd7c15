/*
 * Shows a scrolling list of offers whose title, colours and images come from the offer list that
 * OfferHolder currently holds. onCreate inflates the layout and resolves its view ids through
 * reflection. The first onResume starts loading seven decorative images, and each slot counts down
 * a shared latch. When the last slot counts down, _imageLoaded fills the container with one
 * tappable row per offer and records an impression once. A tap opens DraraTixOfferViewerActivity
 * for a result; that result is passed back to this activity's caller and the list closes.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draratix.android.sdk.DraraTixReward;
import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OfferList;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;
import com.draratix.android.sdk.utility.OfferHolder;
import com.draratix.android.sdk.utility.SizeConstraint;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Activity that shows a scrolling list of offers.
 */
public class DraraTixOfferListActivity extends Activity {

    private static final String TAG = null;
    /**
     * Bundle key for _impressionTracked, so a recreated activity, for example after rotation, does
     * not send a second impression.
     */
    private static final String IMPRESSION_TRACKED = "IMPRESSION_TRACKED";
    private TextView _titleView;
    private ScrollView _scrollView;
    private LinearLayout _infoContainer;
    private View _titleBackground;
    private ProgressBar _progressView;
    private View _rootView;
    /**
     * Display density, used to turn dp values into pixels; for example, 10dp at density 2.0
     * becomes 20 px of row padding.
     */
    private float _density;
    /**
     * Created while the activity is being constructed, so it posts to the main thread; every image
     * callback goes through it before it touches views or the latch.
     */
    private final Handler _handler = new Handler();
    private Image _footerImage;
    private Image _cellBackgroundImage;
    private Image _cellAltBackgroundImage;
    private Image _cellSelectedBackgroundImage;
    /**
     * Used only as a counter of image slots still pending; nothing ever waits on it, and
     * _imageLoaded checks its count after each countDown.
     */
    private CountDownLatch _imageLatch;
    private ImageView _titleTransitionImageView;
    /**
     * Reset in onCreate and set by the first onResume, so images load and rows are built once per
     * activity instance, not on every resume.
     */
    private boolean _populated;

    /**
     * Restored from the saved state in onCreate and saved in onSaveInstanceState, so it carries
     * over when the activity is recreated.
     */
    private boolean _impressionTracked = false;

    /**
     * Intent extra key; when it is present, _imageLoaded lists this serialized offer list in place
     * of the holder's offers.
     */
    static public final String OFFER_LIST = "offer_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any layout work, because _populateOfferContainer uses it to convert every
        // margin and padding value.
        _density = getResources().getDisplayMetrics().density;

        if (savedInstanceState != null) {
            _impressionTracked = savedInstanceState.getBoolean(IMPRESSION_TRACKED, false);
        }

        try {
            // -1 marks an id that was never found; these ids stay -1 only if the matching nested R
            // class is missing, because getDeclaredField throws when a field is absent, and that
            // throw leads to the catch below.
            int offerListRLayout = -1;
            int titleBackgroundId = -1;
            int titleId = -1;
            int infoContainerId = -1;
            int progressId = -1;
            int scrollerId = -1;
            int titleTransitionId = -1;


            // resource ids are looked up by reflection on the SDK's R class
            for(Class cls : Class.forName("com.draratix.android.sdk.R").getDeclaredClasses()) {

                // Nested classes are matched by canonical name, so the app must ship the SDK's R
                // class with these exact layout and id names.
                if (cls.getCanonicalName().equals("com.draratix.android.sdk.R.layout")) {
                    offerListRLayout = cls.getDeclaredField("draratix___offerlist").getInt(null);
                } else if (cls.getCanonicalName().equals("com.draratix.android.sdk.R.id")) {
                    titleBackgroundId = cls.getDeclaredField("draratix___title_background").getInt(null);
                    titleId = cls.getDeclaredField("draratix___title").getInt(null);
                    infoContainerId = cls.getDeclaredField("draratix___info_container").getInt(null);
                    progressId = cls.getDeclaredField("draratix___progress").getInt(null);
                    scrollerId = cls.getDeclaredField("draratix___scroller").getInt(null);
                    titleTransitionId = cls.getDeclaredField("draratix___title_transition").getInt(null);
                }
            }

            // The title transition id is not among the required ids, so its view may be null; the
            // transition image callback checks for that.
            if (offerListRLayout == -1 || titleBackgroundId == -1 || titleId == -1  || infoContainerId == -1 || progressId == -1 || scrollerId == -1) {
                DraraTixViewUtilities.showProblemToast(this, "Couldn't load ids. Is your project setup correct? The JAR can't be used alone.");
            } else {

                // The layout is inflated without a parent so the root view can be kept for later
                // background changes, then set as the content view.
                _rootView = LayoutInflater.from(this).inflate(offerListRLayout , null);
                setContentView(_rootView);

                _titleView = (TextView)findViewById(titleId);
                _titleBackground = findViewById(titleBackgroundId);
                _infoContainer = (LinearLayout)findViewById(infoContainerId);
                _progressView = (ProgressBar)findViewById(progressId);
                _scrollView = (ScrollView)findViewById(scrollerId);
                _titleTransitionImageView = (ImageView)findViewById(titleTransitionId);

            }

        } catch (Exception e) {
            // Any reflection or inflation error ends up here; the views then stay null, and
            // onResume will fail when it uses them if offers are present.
            DraraTixViewUtilities.showProblemToast(this, "Couldn't load layout. Is your project setup correct? The JAR can't be used alone.");
            e.printStackTrace();
        }

        // Set on every create, so a recreated activity builds its rows again from the holder.
        _populated = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before any work, so a second resume during image loading cannot start
        // another round of fetches.
        if(!_populated) {
            _populated = true;
            OffersAvailableResponse offerHolder = OfferHolder.getInstance().getCurrentOffers();
            // If the holder has no offers, no UI components or no offer list, nothing loads: the
            // latch is never created and no rows appear.
            if(offerHolder != null && offerHolder.getUiComponents() != null && offerHolder.getUiComponents().getOfferList() != null) {

                final OfferList list = offerHolder.getUiComponents().getOfferList();
                _titleView.setText(list.getTitle());
                _titleView.setTextColor(DraraTixViewUtilities.getColor(1.0f, list.getTitle_color()));
                _titleView.setTextSize(list.getTitle_size());

                // one count per image slot, released on load, failure or absence
                _imageLatch = new CountDownLatch(7);

                final int displayWidth = DraraTixViewUtilities.getDisplayWidth(this);

                // With a background image, the info container gets the sprite drawable, or the
                // list's colour and alpha if the load fails; without one, the root view gets that
                // colour.
                if (list.getBackground_image() != null) {

                    DraraTixViewUtilities.fetchAppropriateImageForSize(list.getBackground_image(), SizeConstraint.forWidth(displayWidth), new ImageCacheManager.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(String url, Object imageData) {
                            _handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The listener passes imageData as an Object, so it is cast to
                                    // the SDK Image type before a drawable is built from it.
                                    final Image image = (Image)imageData;
                                    DraraTixViewUtilities.setBackground(_infoContainer, DraraTixViewUtilities.createSpriteSheetDrawable(image, -1));

                                    _imageLoaded();
                                }
                            });

                        }

                        @Override
                        public void onLoadFailure(String url, Object imageData) {

                            _handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    _infoContainer.setBackgroundColor(DraraTixViewUtilities.getColor(list.getBackground_alpha(), list.getBackground_color()));

                                    _imageLoaded();

                                }
                            });
                        }
                    });
                } else {
                    _rootView.setBackgroundColor(DraraTixViewUtilities.getColor(list.getBackground_alpha(), list.getBackground_color()));

                    _imageLoaded();
                }

                if (list.getTitle_background_image() != null) {

                    DraraTixViewUtilities.fetchAppropriateImageForSize(list.getTitle_background_image(), SizeConstraint.forWidth(displayWidth), new ImageCacheManager.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(String url, Object imageData) {
                            _handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    final Image image = (Image)imageData;
                                    DraraTixViewUtilities.setBackground(_titleBackground, DraraTixViewUtilities.createSpriteSheetDrawable(image, -1));
                                    _imageLoaded();
                                }
                            });

                        }

                        // A failed title background leaves the title area as the layout defines
                        // it, but it still counts down so the list can appear.
                        @Override
                        public void onLoadFailure(String url, Object imageData) {
                            _handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    _imageLoaded();

                                }
                            });
                        }
                    });
                } else {
                    _imageLoaded();
                }

                if (list.getTitle_transition_image() != null) {

                    DraraTixViewUtilities.fetchAppropriateImageForSize(list.getTitle_transition_image(), SizeConstraint.forWidth(displayWidth), new ImageCacheManager.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(String url, Object imageData) {
                            _handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    final Image image = (Image) imageData;
                                    // The transition view can be null when its id did not resolve,
                                    // so only the latch count is guaranteed here.
                                    if (_titleTransitionImageView != null) {
                                        DraraTixViewUtilities.setBackground(_titleTransitionImageView, DraraTixViewUtilities.createSpriteSheetDrawable(image, -1));
                                    }
                                    _imageLoaded();
                                }
                            });

                        }

                        @Override
                        public void onLoadFailure(String url, Object imageData) {
                            _handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.v(TAG, "Image [" + url + "] failed to load");
                                    _imageLoaded();

                                }
                            });
                        }
                    });
                } else {
                    _imageLoaded();
                }

                // One listener is shared by the four images that are only applied when rows are
                // built; it does nothing but count down, because the Image objects are kept from
                // the fetch calls below.
                ImageCacheManager.OnImageLoadedListener uiImageLoader = new ImageCacheManager.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(String url, Object imageData) {
                        _handler.post(new Runnable() {

                            @Override
                            public void run() {
                                _imageLoaded();
                            }
                        });
                    }

                    @Override
                    public void onLoadFailure(String url, Object imageData) {
                        _handler.post(new Runnable() {
                            @Override
                            public void run() {
                                _imageLoaded();

                            }
                        });
                    }
                };

                // All four images below are sized to the full display width.
                SizeConstraint dimens = SizeConstraint.forWidth(displayWidth);

                if (list.getFooter_image() != null) {
                    // The fetch returns the Image object at once, before loading finishes;
                    // _populateOfferContainer reads these fields after the latch reaches zero.
                    _footerImage = DraraTixViewUtilities.fetchAppropriateImageForSize(list.getFooter_image(), dimens, uiImageLoader);
                } else {
                    // When no images are present at all, all seven countdowns happen here, inside
                    // onResume, and the rows are built before onResume returns.
                    _imageLoaded();
                }

                if (list.getCell_background_pattern_image() != null) {
                    _cellBackgroundImage = DraraTixViewUtilities.fetchAppropriateImageForSize(list.getCell_background_pattern_image(), dimens, uiImageLoader);
                } else {
                    _imageLoaded();
                }

                if (list.getCell_alt_background_pattern_image() != null) {
                    _cellAltBackgroundImage = DraraTixViewUtilities.fetchAppropriateImageForSize(list.getCell_alt_background_pattern_image(), dimens, uiImageLoader);
                } else {
                    _imageLoaded();
                }

                if (list.getCell_selected_background_pattern_image() != null) {
                    _cellSelectedBackgroundImage = DraraTixViewUtilities.fetchAppropriateImageForSize(list.getCell_selected_background_pattern_image(), dimens, uiImageLoader);
                } else {
                    _imageLoaded();
                }


            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saves only the impression flag; the rows are rebuilt from the holder when the activity
        // is recreated.
        outState.putBoolean(IMPRESSION_TRACKED, _impressionTracked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the viewer's result code and data straight to this activity's caller, then closes
        // the list, so the viewer closing also closes the list.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back reports result code 2 with no data before the default back handling finishes the
        // activity.
        setResult(2, null);
        super.onBackPressed();
    }

    /**
     * Builds one clickable row per offer in _infoContainer and then adds the footer image; it runs
     * once, after all seven image slots have counted down.
     */
    private void _populateOfferContainer(List<Offer> offers)
    {
        // Rows alternate, starting with the normal pattern: the rows at index 0, 1 and 2 get the
        // normal, alternate and normal cell backgrounds.
        boolean evenRow = false;

        LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final View.OnClickListener listener = new View.OnClickListener() {

            // One listener serves every row, and this flag is never cleared, so only the first tap
            // on any row starts the viewer; later taps do nothing.
            Boolean dispatched = false;
            @Override
            public void onClick(View v) {
                if (!dispatched) {
                    dispatched = true;
                    // Each row stores its Offer as the view tag, which is how the shared listener
                    // knows which offer was tapped.
                    Offer offer = (Offer)v.getTag();

                    Intent intent = new Intent(v.getContext(), DraraTixOfferViewerActivity.class);
                    intent.putExtra("&%&hyprmx_offerkey()*", offer);

                    // Request code 1 is not checked; onActivityResult forwards whatever result
                    // comes back.
                    startActivityForResult(intent, 1);
                }

            }
        };

        for (Offer offer : offers) {
            LinearLayout textContainer = new LinearLayout(this);
            textContainer.setOrientation(LinearLayout.VERTICAL);

            TextView title = new TextView(this);
            // Takes the row's pressed state, so the colour list below turns the title white while
            // the row is held and black otherwise.
            title.setDuplicateParentStateEnabled(true);

            title.setText(offer.getTitle());
            title.setTextSize(16);
            title.setTextColor(new ColorStateList(new int[][]{
                    new int[]{ android.R.attr.state_pressed},
                    StateSet.WILD_CARD
            }, new int[]{
                    Color.WHITE,
                    Color.BLACK
            }));
            title.setShadowLayer(1f, 1f, 1f, Color.GRAY);

            // The title's bottom margin is 5dp converted to pixels; the same params object is then
            // given a zero margin and reused for the reward text.
            textLayoutParams.bottomMargin = (int)(5 * _density);
            textLayoutParams.gravity = Gravity.LEFT;
            textContainer.addView(title, textLayoutParams);

            TextView reward = new TextView(this);
            reward.setText(offer.getRewardTitle());
            reward.setTextSize(14);
            reward.setTextColor(Color.WHITE);
            reward.setShadowLayer(1f, 1f, 1f, Color.GRAY);

            textLayoutParams.bottomMargin = 0;
            textContainer.addView(reward, textLayoutParams);

            RelativeLayout cellLayout = new RelativeLayout(this);
            cellLayout.setClickable(true);
            // The tag is the Offer that the click listener reads back.
            cellLayout.setTag(offer);
            cellLayout.setOnClickListener(listener);

            final ImageView iconImageView = new ImageView(this);
            // Fixed ids let the text block's RIGHT_OF and LEFT_OF rules below refer to the icon
            // (11) and the reward image (12) inside the same RelativeLayout.
            iconImageView.setId(11);

            final ImageView rewardImageView = new ImageView(this);
            rewardImageView.setId(12);


            ImageCacheManager.OnImageLoadedListener iconListener = new ImageCacheManager.OnImageLoadedListener() {

                // A failed icon leaves the icon view empty; these per-row images are not counted
                // by the latch.
                @Override
                public void onLoadFailure(String imageSource, Object imageData) {

                }

                @Override
                public void onImageLoaded(String imageSource, Object imageData) {
                    _handler.post(new Runnable() {

                        @Override
                        public void run() {

                            Image image = (Image) imageData;
                            DraraTixViewUtilities.setBackground(iconImageView, DraraTixViewUtilities.createSpriteSheetDrawable(image, -1));
                        }
                    });
                }
            };

            // Icons and remote reward images are both chosen for a 75 by 75 constraint.
            SizeConstraint dimens = new SizeConstraint(75, 75);
            DraraTixViewUtilities.fetchAppropriateImageForSize(offer.getIcons(), dimens, iconListener);

            DraraTixReward rewardObj = null;

            // Looks for a locally registered reward whose id matches the offer's reward id; the
            // offer's id must parse as an integer for this comparison.
            List<DraraTixReward> currentRewards = OfferHolder.getInstance().getCurrentRewards();
            if (currentRewards != null) {
                for (DraraTixReward reward2 : currentRewards) {
                    if (Integer.parseInt(offer.getRewardId()) == reward2.getRewardId()) {
                        rewardObj = reward2;
                        break;
                    }
                }
            }

            // A matching reward with a positive id uses its bundled drawable resource; in every
            // other case the reward image is fetched from the offer.
            if (rewardObj != null && rewardObj.getRewardId() > 0) {
                rewardImageView.setBackgroundResource(rewardObj.getDrawable());
            } else {

                ImageCacheManager.OnImageLoadedListener imageListener = new ImageCacheManager.OnImageLoadedListener() {

                    @Override
                    public void onLoadFailure(String imageSource, Object imageData) {

                    }

                    @Override
                    public void onImageLoaded(String imageSource, Object imageData) {
                        _handler.post(new Runnable() {

                            @Override
                            public void run() {

                                Image image = (Image) imageData;
                                rewardImageView.setBackgroundDrawable(DraraTixViewUtilities.createSpriteSheetDrawable(image, -1));
                            }
                        });
                    }
                };

                DraraTixViewUtilities.fetchAppropriateImageForSize(offer.getRewardImages(), dimens, imageListener);
            }

            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            final RelativeLayout.LayoutParams rewardImageLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rewardImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rewardImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            final RelativeLayout.LayoutParams textContentLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The text block sits between the icon on the left and the reward image on the right,
            // both centred vertically.
            textContentLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
            textContentLayoutParams.addRule(RelativeLayout.LEFT_OF, rewardImageView.getId());
            textContentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            cellLayout.addView(iconImageView, imageLayoutParams);
            cellLayout.addView(rewardImageView, rewardImageLayoutParams);
            cellLayout.addView(textContainer, textContentLayoutParams);

            // 10dp of padding on all sides of the row, and 10dp on each side of the text block.
            int rowPadding = (int)(10 * _density);
            cellLayout.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
            textContainer.setPadding((int)(10 * _density), 0, (int)(10 * _density), 0);

            // The pattern images are set to tile before the state list drawable is built from
            // them, so they repeat across the full row width.
            if (_cellAltBackgroundImage != null) _cellAltBackgroundImage.setTiled(true);
            if (_cellBackgroundImage != null) _cellBackgroundImage.setTiled(true);
            if (_cellSelectedBackgroundImage != null) _cellSelectedBackgroundImage.setTiled(true);

            // The selected pattern is the pressed or selected state; the normal or alternate
            // pattern is the default, depending on the row's parity.
            Drawable cellBackgroundDrawable = DraraTixViewUtilities.createStatelistDrawable(evenRow ? _cellAltBackgroundImage : _cellBackgroundImage, _cellSelectedBackgroundImage);
            DraraTixViewUtilities.setBackground(cellLayout, cellBackgroundDrawable);

            // The flag flips after each row, so the parity follows the row's position in the list.
            evenRow = !evenRow;
            _infoContainer.addView(cellLayout, cellLayoutParams);
        }

        // The footer is added last, below all rows, using the Image kept from the footer fetch in
        // onResume.
        final ImageView _infoContainerImage = new ImageView(this);
        _infoContainerImage.setImageDrawable(DraraTixViewUtilities.createSpriteSheetDrawable(_footerImage, -1));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        _infoContainer.addView(_infoContainerImage);
    }

    /**
     * Counts down one image slot, and when none are left shows the list and builds the rows; it
     * must be called exactly seven times per load, always on the main thread.
     */
    void _imageLoaded()
    {
        Log.v(TAG, "Image loaded");
        _imageLatch.countDown();

        // Only the call that brings the count to zero does the work below; the earlier calls just
        // log how many slots are left.
        if (_imageLatch.getCount() == 0) {
            // The scroller becomes visible and the spinner is hidden only at this point, so rows
            // never show with their backgrounds missing.
            _scrollView.setVisibility(View.VISIBLE);
            _progressView.setVisibility(View.GONE);


            // The holder's response is read again here, not kept from onResume, so the intent
            // extra can replace the holder's list.
            List<Offer> offers = OfferHolder.getInstance().getCurrentOffers().getOffersAvailable();
            // Uses the OFFER_LIST key; when this extra is present, it replaces the holder's offers
            // entirely.
            if( getIntent().hasExtra("offer_list") ) {
                offers = (List<Offer>)getIntent().getSerializableExtra("offer_list");
            }

            _populateOfferContainer(offers);

            // The impression is tracked at most once per activity, including across recreation,
            // because the flag is saved in the bundle.
            if (!_impressionTracked) {
                _impressionTracked = true;
                ApiHelper.getInstance(this).trackImpression("offerSelector", null, null, 0, 0, 0, 0);
            }
        } else {
            Log.v(TAG, " - " + _imageLatch.getCount() + " left");

        }

    }

    /**
     * Requests six of the list's images before the activity opens, each twice: once constrained by
     * the display width and once by the display height.
     */
    public static void preloadRequiredImages(Context context, OffersAvailableResponse responseHolder) {

        int displayWidth = DraraTixViewUtilities.getDisplayWidth(context);
        int displayHeight = DraraTixViewUtilities.getDisplayHeight(context);

        if (responseHolder != null && responseHolder.getUiComponents() != null && responseHolder.getUiComponents().getOfferList() != null) {

            OfferList offerList = responseHolder.getUiComponents().getOfferList();

            if (offerList.getBackground_image() != null) {

                // A null listener means the result goes to no callback; only the fetch itself
                // matters here.
                DraraTixViewUtilities.fetchAppropriateImageForSize(offerList.getBackground_image(), SizeConstraint.forWidth(displayWidth), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(offerList.getBackground_image(), SizeConstraint.forWidth(displayHeight), null);
            }

            if (offerList.getTitle_background_image() != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize(offerList.getTitle_background_image(), SizeConstraint.forWidth(displayWidth), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(offerList.getTitle_background_image(), SizeConstraint.forWidth(displayHeight), null);
            }

            if (offerList.getFooter_image() != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize(offerList.getFooter_image(), SizeConstraint.forWidth(displayWidth), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(offerList.getFooter_image(), SizeConstraint.forWidth(displayHeight), null);
            }

            if (offerList.getCell_background_pattern_image() != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize(offerList.getCell_background_pattern_image(), SizeConstraint.forWidth(displayWidth), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(offerList.getCell_background_pattern_image(), SizeConstraint.forWidth(displayHeight), null);
            }

            if (offerList.getCell_alt_background_pattern_image() != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize(offerList.getCell_alt_background_pattern_image(), SizeConstraint.forWidth(displayWidth), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(offerList.getCell_alt_background_pattern_image(), SizeConstraint.forWidth(displayHeight), null);
            }

            if (offerList.getCell_selected_background_pattern_image() != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize(offerList.getCell_selected_background_pattern_image(), SizeConstraint.forWidth(displayWidth), null);
                DraraTixViewUtilities.fetchAppropriateImageForSize(offerList.getCell_selected_background_pattern_image(), SizeConstraint.forWidth(displayHeight), null);
            }
        }

    }
}
