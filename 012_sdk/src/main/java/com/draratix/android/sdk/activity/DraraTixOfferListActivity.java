/*
 * Shows a scrollable list of offers styled from the offer-list settings in the current offers
 * response, then opens the viewer activity for the offer the user taps. onCreate looks up the
 * layout and view ids by reflection and inflates the screen. On the first onResume, it starts
 * loading seven decorative image slots, and every slot reports back once through _imageLoaded on
 * the main-thread handler. When all seven have reported, the progress bar is swapped for the
 * scroller, the rows are built and an impression is tracked once. The viewer's result is passed
 * straight back to this activity's caller.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.StateSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OfferList;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager.OnImageLoadedListener;
import com.draratix.android.sdk.utility.OfferHolder;
import com.draratix.android.sdk.utility.SizeConstraint;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * One instance shows a single list: the _populated flag and the latch make sure the rows are built
 * once per instance, and _impressionTracked survives recreation through the saved-state bundle.
 */
public class DraraTixOfferListActivity extends Activity {
    protected static final String TAG = null;
    /**
     * Intent extra key for a serializable list of Offer objects; when it is present, it replaces
     * the offers from OfferHolder as the rows to show.
     */
    public static final String OFFER_LIST = "offer_list";

    /**
     * Created when the activity is constructed, so it posts to the main thread; all image
     * callbacks post here before touching views or the latch.
     */
    private Handler _handler = new Handler();

    private float _density;
    /**
     * Used only as a counter of image slots still pending, never awaited; it is created in
     * onResume, so _imageLoaded must not run before the first onResume.
     */
    private CountDownLatch _imageLatch;
    /**
     * Reset to false in onCreate and set in onResume, so pausing and resuming the same instance
     * does not start the image loads or add rows a second time.
     */
    private boolean _populated;

    private LinearLayout _infoContainer;
    private View _rootView;
    private View _titleBackground;
    private ImageView _titleTransitionImageView;
    private ProgressBar _progressView;
    private ScrollView _scrollView;
    private TextView _titleView;

    /**
     * Filled from the return values of the image fetches in onResume and read when the rows and
     * footer are built.
     */
    private Image _footerImage;
    private Image _cellBackgroundImage;
    private Image _cellAltBackgroundImage;
    private Image _cellSelectedBackgroundImage;

    /**
     * Bundle key under which _impressionTracked is saved, so a recreated activity does not send
     * the impression again.
     */
    private static final String IMPRESSION_TRACKED = "IMPRESSION_TRACKED";
    private boolean _impressionTracked = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display density, used to turn the fixed padding and margin sizes into pixels; for
        // example, 10 * 1.5 gives 15 px.
        _density = getResources().getDisplayMetrics().density;

        // Only the impression flag is restored; _populated is not saved, so a recreated instance
        // loads its images and builds its rows again but skips tracking.
        if (savedInstanceState != null) {
            _impressionTracked = savedInstanceState.getBoolean(IMPRESSION_TRACKED, false);
        }

        try {
            int mainViewLayout = -1;
            int titleBgId = -1;
            int titleId = -1;
            int infoContainerId = -1;
            int progressId = -1;
            int scrollerId = -1;
            int tfViewId = -1;

            // The resource class is reached by name rather than by direct reference, so this code
            // compiles without the host project's generated R; its nested layout and id classes
            // are matched by canonical name below.
            Class<?>[] clazzes = Class.forName("com.draratix.android.sdk.R").getDeclaredClasses();
            for (Class<?> maybeR : clazzes) {
                if (maybeR.getCanonicalName().equals("com.draratix.android.sdk.R.layout")) {
                    // getDeclaredField throws if a field is absent, which lands in the catch below
                    // and shows the layout toast instead.
                    Field f = maybeR.getDeclaredField("draratix___offerlist");
                    mainViewLayout = f.getInt(null);
                } else if (maybeR.getCanonicalName().equals("com.draratix.android.sdk.R.id")) {
                    // All six view ids are read in this branch, so they are either all set
                    // together or the lookup throws.
                    Field f;
                    f = maybeR.getDeclaredField("draratix___title_background");
                    titleBgId = f.getInt(null);

                    f = maybeR.getDeclaredField("draratix___title");
                    titleId = f.getInt(null);

                    f = maybeR.getDeclaredField("draratix___info_container");
                    infoContainerId = f.getInt(null);

                    f = maybeR.getDeclaredField("draratix___progress");
                    progressId = f.getInt(null);

                    f = maybeR.getDeclaredField("draratix___scroller");
                    scrollerId = f.getInt(null);

                    f = maybeR.getDeclaredField("draratix___title_transition");
                    tfViewId = f.getInt(null);
                }
            }

            // A -1 left here means the matching nested class was never found in the loop, since
            // any field that was looked up either set a value or threw.
            if (mainViewLayout != -1 && titleBgId != -1 && titleId != -1 && infoContainerId != -1
                    && progressId != -1 && scrollerId != -1) {
                // Inflated with no parent and kept in _rootView, so onResume can colour the whole
                // screen when the list has no background image.
                _rootView = LayoutInflater.from(this).inflate(mainViewLayout, null);
                setContentView(_rootView);

                _titleView = (TextView) findViewById(titleId);
                _titleBackground = findViewById(titleBgId);
                _infoContainer = (LinearLayout) findViewById(infoContainerId);
                _progressView = (ProgressBar) findViewById(progressId);
                _scrollView = (ScrollView) findViewById(scrollerId);
                _titleTransitionImageView = (ImageView) findViewById(tfViewId);
            } else {
                // On either failure path the view fields stay null, and no later method checks
                // them.
                DraraTixViewUtilities.showProblemToast(this,
                        "Couldn't load ids. Is your project setup correct? The JAR can't be used alone.");
            }
        } catch (Exception e) {
            DraraTixViewUtilities.showProblemToast(this,
                    "Couldn't load layout. Is your project setup correct? The JAR can't be used alone.");
            e.printStackTrace();
        }

        // Cleared here so the first onResume after creation always builds the list.
        _populated = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before any work starts, so a later resume of this instance skips the whole block
        // even if the offers response was missing this time.
        if (!_populated) {
            _populated = true;
            // The offers response is held by a shared singleton; when it or its offer-list
            // settings are absent, nothing is loaded and the progress view stays on screen.
            OffersAvailableResponse oar = OfferHolder.getInstance().getCurrentOffers();
            if (oar != null) {
                if (oar.getUiComponents() != null && oar.getUiComponents().getOfferList() != null) {
                    final OfferList list = oar.getUiComponents().getOfferList();

                    // One count per image slot: background, title background, title transition,
                    // footer, cell, alternate cell and selected cell. Each branch below calls
                    // _imageLoaded exactly once, either right away when the image is absent or
                    // from its success or failure callback.
                    int maxImageLoads = 7;
                    _imageLatch = new CountDownLatch(maxImageLoads);

                    _titleView.setText(list.getTitle());
                    // The first argument of getColor is where the other calls pass the list's
                    // background alpha; the title passes the constant 1 instead.
                    _titleView.setTextColor(
                            DraraTixViewUtilities.getColor(1, list.getTitle_color()));
                    _titleView.setTextSize(list.getTitle_size());

                    // The screen width becomes the width constraint for every list-level image, so
                    // the image chosen matches the current orientation.
                    int minWidth = getWindowManager().getDefaultDisplay().getWidth();

                    // Three outcomes: a loaded image becomes the info container's sprite drawable;
                    // a failed load gives the info container the list's background colour; no
                    // image at all gives that colour to the whole root view instead.
                    if (list.getBackground_image() != null) {
                        DraraTixViewUtilities.fetchAppropriateImageForSize(
                                list.getBackground_image(), SizeConstraint.forWidth(minWidth),
                                new OnImageLoadedListener() {
                                    @Override
                                    public void onImageLoaded(String imageUrl, final Object opaqueData) {
                                        // Posting keeps view changes and latch updates on the main
                                        // thread, whatever thread the image loader calls back on.
                                        _handler.post(new Runnable() {
                                            @Override
											public void run() {
                                                Image image = (Image) opaqueData;
                                                _infoContainer.setBackgroundDrawable(
                                                        DraraTixViewUtilities.createSpriteSheetDrawable(image, -1));
                                                _imageLoaded();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onLoadFailure(String imageUrl, Object opaqueData) {
                                        _handler.post(new Runnable() {
                                            @Override
											public void run() {
                                                // The failure case falls back to the same colour and
                                                // alpha used when no background image is configured.
                                                _infoContainer.setBackgroundColor(DraraTixViewUtilities.getColor(
                                                        list.getBackground_alpha(), list.getBackground_color()));
                                                _imageLoaded();
                                            }
                                        });
                                    }
                                });
                    } else {
                        // No load is pending here, so the slot is counted at once.
                        _rootView.setBackgroundColor(DraraTixViewUtilities.getColor(list.getBackground_alpha(),
                                list.getBackground_color()));
                        _imageLoaded();
                    }

                    // A failed title background load leaves the title area as the layout drew it
                    // and only counts the slot.
                    if (list.getTitle_background_image() != null) {
                        DraraTixViewUtilities.fetchAppropriateImageForSize(
                                list.getTitle_background_image(), SizeConstraint.forWidth(minWidth),
                                new OnImageLoadedListener() {
                                    @Override
                                    public void onImageLoaded(String imageUrl, final Object opaqueData) {
                                        _handler.post(new Runnable() {
                                            @Override
											public void run() {
                                                Image image2 = (Image) opaqueData;
                                                _titleBackground.setBackgroundDrawable(
                                                    DraraTixViewUtilities.createSpriteSheetDrawable(image2, -1));
                                                _imageLoaded();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onLoadFailure(String imageUrl, Object opaqueData) {
                                        _handler.post(new Runnable() {
                                            @Override
											public void run() {
                                                // The slot must still be counted on failure, or the
                                                // latch would never reach zero and the list would
                                                // never appear.
                                                _imageLoaded();
                                            }
                                        });
                                    }
                                });
                    } else {
                        _imageLoaded();
                    }

                    // The transition view is null-checked because its id is not part of the check
                    // in onCreate.
                    if (list.getTitle_transition_image() != null) {
                        DraraTixViewUtilities.fetchAppropriateImageForSize(
                                list.getTitle_transition_image(), SizeConstraint.forWidth(minWidth),
                                new OnImageLoadedListener() {
                                    @Override
                                    public void onImageLoaded(String imageUrl, final Object opaqueData) {
                                        _handler.post(new Runnable() {
                                            @Override
											public void run() {
                                                Image image = (Image) opaqueData;
                                                if (_titleTransitionImageView != null) {
                                                    _titleTransitionImageView.setBackgroundDrawable(
                                                        DraraTixViewUtilities.createSpriteSheetDrawable(image, -1));
                                                }
                                                _imageLoaded();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onLoadFailure(final String imageUrl, Object opaqueData) {
                                        _handler.post(new Runnable() {
                                            @Override
											public void run() {
                                                Log.v(TAG, "Image [" + imageUrl + "] failed to load");
                                                _imageLoaded();
                                            }
                                        });
                                    }
                                });
                    } else {
                        _imageLoaded();
                    }

                    // Shared by the four remaining slots; it only counts them, because those
                    // images are applied later when the rows and footer are built in
                    // _populateOfferContainer.
                    OnImageLoadedListener imageListener = new OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(String imageUrl, Object opaqueData) {
                            _handler.post(new Runnable() {
                                @Override
								public void run() {
                                    _imageLoaded();
                                }
                            });
                        }

                        @Override
                        public void onLoadFailure(String imageUrl, Object opaqueData) {
                            _handler.post(new Runnable() {
                                @Override
								public void run() {
                                    _imageLoaded();
                                }
                            });
                        }
                    };

                    SizeConstraint constraint = SizeConstraint.forWidth(minWidth);
                    if (list.getFooter_image() != null) {
                        // The returned Image is kept for later use, while the listener reports
                        // when loading has finished.
                        _footerImage = DraraTixViewUtilities.fetchAppropriateImageForSize(list.getFooter_image(),
                            constraint, imageListener);
                    } else {
                        _imageLoaded();
                    }
                    if (list.getCell_background_pattern_image() != null) {
                        _cellBackgroundImage = DraraTixViewUtilities.fetchAppropriateImageForSize(
                            list.getCell_background_pattern_image(), constraint, imageListener);
                    } else {
                        _imageLoaded();
                    }
                    if (list.getCell_alt_background_pattern_image() != null) {
                        _cellAltBackgroundImage = DraraTixViewUtilities.fetchAppropriateImageForSize(
                            list.getCell_alt_background_pattern_image(), constraint, imageListener);
                    } else {
                        _imageLoaded();
                    }
                    if (list.getCell_selected_background_pattern_image() != null) {
                        _cellSelectedBackgroundImage = DraraTixViewUtilities.fetchAppropriateImageForSize(
                            list.getCell_selected_background_pattern_image(), constraint, imageListener);
                    } else {
                        _imageLoaded();
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the impression flag, so a re-created activity does not report a second
        // impression.
        outState.putBoolean(IMPRESSION_TRACKED, _impressionTracked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the viewer returns, its result code and data are passed on to this activity's
        // caller and the list closes; the request code is not checked.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed(), which finishes the activity and
        // delivers this code to the caller.
        setResult(DraraTixHelper.OFFER_CANCELLED, null);
        super.onBackPressed();
    }

    /**
     * Builds one clickable row per offer, alternating the plain and alt cell backgrounds, and then
     * adds the footer image. It needs the footer image to be set, because it is used with no null
     * check. A row whose cell image or selected cell image is absent gets no background.
     */
    private void _populateOfferContainer(List<Offer> offersAvailable) {
        // Flips after each row, so rows 1, 3, 5 use the plain cell image and rows 2, 4, 6 use the
        // alternate one.
        boolean alt = false;
        /**************/
        /* Add Offers */
        /**************/
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // One listener serves every row; it finds the tapped offer through the view tag set on
        // each row.
        OnClickListener listener = new OnClickListener() {
            // Never reset, so only the first tap in this instance opens the viewer; further taps,
            // including a fast double tap, do nothing.
            Boolean dispatched = false;
            @Override
			public void onClick(View view) {
                if (!dispatched) {
                    dispatched = true;
                    Offer o = (Offer) view.getTag();
                    Intent offerViewer = new Intent(view.getContext(), DraraTixOfferViewerActivity.class);
                    // DraraTixOfferViewerActivity reads the offer under this exact key, so the two
                    // must match.
                    offerViewer.putExtra("&%&hyprmx_offerkey()*", o);
                    // The viewer's result comes back through onActivityResult, which forwards it
                    // and finishes this screen.
                    startActivityForResult(offerViewer, 1);
                }
            }
        };

        // Each offer becomes a RelativeLayout row with its icon on the left, its reward image on
        // the right and a vertical text column between them.
        for (Offer o : offersAvailable) {

            LinearLayout param = new LinearLayout(this);
            param.setOrientation(LinearLayout.VERTICAL);

            TextView offerName = new TextView(this);
            // Lets the title take the row's pressed state, so the colour list below turns it white
            // while the row is pressed.
            offerName.setDuplicateParentStateEnabled(true);
            offerName.setText(o.getTitle());
            offerName.setTextSize(16);
            // States are matched in order, so the wildcard entry must come last; otherwise it
            // would match every state and the title would always be black.
            ColorStateList csl = new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_pressed }, StateSet.WILD_CARD },
                new int[] { Color.WHITE, Color.BLACK });
            offerName.setTextColor(csl);
            offerName.setShadowLayer(1, 1, 1, Color.GRAY);
            // titleParams is one object, reused for both labels in every row; 5 * _density is 10
            // px at density 2.
            titleParams.bottomMargin = (int) (5 * _density);
            titleParams.gravity = Gravity.LEFT;
            param.addView(offerName, titleParams);

            TextView offerDesc = new TextView(this);
            offerDesc.setText(o.getRewardTitle());
            offerDesc.setTextSize(14);
            offerDesc.setTextColor(Color.WHITE);
            offerDesc.setShadowLayer(1, 1, 1, Color.GRAY);
            titleParams.bottomMargin = 0;
            param.addView(offerDesc, titleParams);

            // Only this outer row is clickable; its tag carries the Offer that the shared listener
            // reads.
            RelativeLayout ll = new RelativeLayout(this);
            ll.setClickable(true);
            ll.setTag(o);
            ll.setOnClickListener(listener);

            final ImageView iconImageView = new ImageView(this);
            // Fixed ids let the text column's RIGHT_OF and LEFT_OF rules point at these siblings;
            // the same ids can repeat because each row is its own RelativeLayout.
            iconImageView.setId(11);
            final ImageView rewardImageView = new ImageView(this);
            rewardImageView.setId(12);

            // Icon and reward images are chosen against this fixed constraint rather than against
            // the screen width.
            SizeConstraint offerConstraint = new SizeConstraint(75, 75);

            // These loads are not counted by the latch, so rows can appear before their icons; a
            // failed load leaves the image view empty.
            DraraTixViewUtilities.fetchAppropriateImageForSize(
                o.getIcons(), offerConstraint, new OnImageLoadedListener() {
                    @Override
					public void onImageLoaded(String imageUrl, final Object image) {
                        _handler.post(new Runnable() {
                            @Override
							public void run() {
                                Image i = (Image) image;
                                iconImageView.setBackgroundDrawable(
                                    DraraTixViewUtilities.createSpriteSheetDrawable(i, -1));
                            }
                        });
                    }
                    @Override
					public void onLoadFailure(String url, Object data) {
                    }
                });

            DraraTixViewUtilities.fetchAppropriateImageForSize(
                o.getRewardImages(),
                offerConstraint, new OnImageLoadedListener() {
                    @Override
					public void onImageLoaded(String imageUrl, final Object image) {
                        _handler.post(new Runnable() {
                            @Override
							public void run() {
                                Image i = (Image) image;
                                rewardImageView.setBackgroundDrawable(
                                    DraraTixViewUtilities.createSpriteSheetDrawable(i, -1));
                            }
                        });
                    }
                    @Override
					public void onLoadFailure(String imageUrl, Object data) {
                    }
                });

            RelativeLayout.LayoutParams iconLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            RelativeLayout.LayoutParams rewardLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rewardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rewardLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            RelativeLayout.LayoutParams offerLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // These rules keep the text column between the icon and the reward image, so long
            // titles do not overlap them.
            offerLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
            offerLayoutParams.addRule(RelativeLayout.LEFT_OF, rewardImageView.getId());
            offerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            ll.addView(iconImageView, iconLayoutParams);
            ll.addView(rewardImageView, rewardLayoutParams);
            ll.addView(param, offerLayoutParams);

            // Padding of 10 density-independent units on all sides; at density 2 that is 20 px.
            ll.setPadding(
                    (int) (10 * _density), (int) (10 * _density), (int) (10 * _density), (int) (10 * _density));
            param.setPadding((int) (10 * _density), 0, (int) (10 * _density), 0);

            // Picks the background by row parity; for example, the third row has alt back to false
            // and uses _cellBackgroundImage.
            Image cellImage = (alt) ? _cellAltBackgroundImage : _cellBackgroundImage;
            // A row only gets a background when both its cell image and the selected image are
            // present; otherwise it has none.
            if (cellImage != null && _cellSelectedBackgroundImage != null) {
                cellImage.setTiled(true);
                _cellSelectedBackgroundImage.setTiled(true);
                ll.setBackgroundDrawable(
                    DraraTixViewUtilities.createStatelistDrawable(cellImage, _cellSelectedBackgroundImage));
            }

            _infoContainer.addView(ll, linearLayoutParams);
            alt = !alt;
        }

        /**************/
        /*   Footer   */
        /**************/
        ImageView imageView = new ImageView(this);
        // The footer is added after every row, so it sits at the bottom of the info container.
        imageView.setImageDrawable(DraraTixViewUtilities.createSpriteSheetDrawable(_footerImage, -1));
        LinearLayout.LayoutParams linearLayoutBottomParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutBottomParams.gravity = Gravity.CENTER_HORIZONTAL;

        _infoContainer.addView(imageView);
    }

    /**
     * Called once per image slot, always on the main thread through _handler. The call that brings
     * the count to zero shows the list, builds the rows and tracks the impression.
     */
    protected void _imageLoaded() {
        Log.v(TAG, "Image loaded");
        // The latch is never awaited; countDown and getCount are used only as a counter of slots
        // still pending.
        _imageLatch.countDown();
        // Of seven expected calls, the first six only log how many remain; the seventh reaches
        // zero and builds the screen.
        if (_imageLatch.getCount() == 0) {
            _scrollView.setVisibility(View.VISIBLE);
            _progressView.setVisibility(View.GONE);

            // The offers response is read again here rather than captured in onResume.
            OffersAvailableResponse oar = OfferHolder.getInstance().getCurrentOffers();
            List<Offer> offers = oar.getOffersAvailable();

            // An OFFER_LIST extra passed in the starting intent takes priority over the offers in
            // the shared response.
            if (this.getIntent().hasExtra(OFFER_LIST)) {
                offers = ((List<Offer>) this.getIntent().getSerializableExtra(OFFER_LIST));
            }
            _populateOfferContainer(offers);

            // Tracked only once per activity, including across recreation through the saved
            // bundle, so building the rows again does not report another impression.
            if (!_impressionTracked) {
                _impressionTracked = true;
                ApiHelper h = ApiHelper.getInstance(this);
                h.trackImpression("offerSelector", null, null, 0, 0, 0, 0);
            }
        } else {
            Log.v(TAG, " - " + _imageLatch.getCount() + " left");
        }
    }

    /**
     * Can be called before this activity starts, to begin loading the list's decorative images.
     * Each present image is requested twice, once with the screen width and once with the screen
     * height as the width constraint, so a matching image exists for either orientation.
     */
    public static void preloadRequiredImages(Context context, OffersAvailableResponse offerResponse) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // Passed as null, so these calls start loads without any completion callback.
        OnImageLoadedListener listener = null;

        if (offerResponse != null) {
            if (offerResponse.getUiComponents() != null && offerResponse.getUiComponents().getOfferList() != null) {
                OfferList theList = offerResponse.getUiComponents().getOfferList();

                // Six images are covered here: background, title background, footer and the three
                // cell patterns, each fetched at two widths, so at most twelve fetches are made.
                if (theList.getBackground_image() != null) {
                    DraraTixViewUtilities.fetchAppropriateImageForSize(theList.getBackground_image(),
                            SizeConstraint.forWidth(width), listener);
                    DraraTixViewUtilities.fetchAppropriateImageForSize(theList.getBackground_image(),
                            SizeConstraint.forWidth(height), listener);
                }

                if (theList.getTitle_background_image() != null) {
                    DraraTixViewUtilities.fetchAppropriateImageForSize(theList.getTitle_background_image(),
                            SizeConstraint.forWidth(width), listener);
                    DraraTixViewUtilities.fetchAppropriateImageForSize(theList.getTitle_background_image(),
                            SizeConstraint.forWidth(height), listener);
                }

                if (theList.getFooter_image() != null) {
                    DraraTixViewUtilities.fetchAppropriateImageForSize(theList.getFooter_image(),
                            SizeConstraint.forWidth(width), listener);
                    DraraTixViewUtilities.fetchAppropriateImageForSize(theList.getFooter_image(),
                            SizeConstraint.forWidth(height), listener);
                }

                // The cell patterns are fetched at screen widths here, the same constraint
                // onResume uses for them.
                if (theList.getCell_background_pattern_image() != null) {
                    DraraTixViewUtilities.fetchAppropriateImageForSize(
                        theList.getCell_background_pattern_image(), SizeConstraint.forWidth(width), listener);
                    DraraTixViewUtilities.fetchAppropriateImageForSize(
                        theList.getCell_background_pattern_image(), SizeConstraint.forWidth(height), listener);
                }

                if (theList.getCell_alt_background_pattern_image() != null) {
                    DraraTixViewUtilities.fetchAppropriateImageForSize(
                        theList.getCell_alt_background_pattern_image(), SizeConstraint.forWidth(width), listener);
                    DraraTixViewUtilities.fetchAppropriateImageForSize(
                        theList.getCell_alt_background_pattern_image(), SizeConstraint.forWidth(height), listener);
                }

                if (theList.getCell_selected_background_pattern_image() != null) {
                    DraraTixViewUtilities.fetchAppropriateImageForSize(
                        theList.getCell_selected_background_pattern_image(), SizeConstraint.forWidth(width), listener);
                    DraraTixViewUtilities.fetchAppropriateImageForSize(
                        theList.getCell_selected_background_pattern_image(), SizeConstraint.forWidth(height), listener);
                }
            }
        }
    }
}
