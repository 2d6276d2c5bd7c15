/*
 * Connects an MRAID ad page running in a web view to native Android behaviour. The page's requests
 * arrive through the mraidJsInterface listener: close, open a URL, orientation, video, custom
 * close, calendar events and storing pictures. Each request becomes an activity, dialog, intent or
 * view change. State flows back to the page by running javascript: URLs against its draratix
 * object: supported features, screen and container sizes, and state and viewable events. The
 * constructor records the display type and preload state, onCreate binds the interface and builds
 * the close tap target, and either page-finished or the preloaded attach path pushes the initial
 * state. The static helpers parse dates and build RFC 5545 recurrence text for calendar inserts.
 */
package com.draratix.android.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.MraidPreloadManager;
import com.draratix.android.sdk.api.data.CalendarEvent;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.utility.DetachableClickListener;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.MraidDeviceSupportHandler;
import com.draratix.android.sdk.utility.MraidJSInterface;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.draratix.android.sdk.utility.OnMraidEventListener;
import com.draratix.android.sdk.utility.Utils;
import com.draratix.android.sdk.videoplayer.DraraTixVideoPlayerActivity;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A view controller that handles all mraid js interaction.
 */
public class DraraTixMraidViewController extends DraraTixOfferWebViewController implements MraidPreloadManager.MraidPreloadManagerListener,
        DraraTixBaseWebViewController.PageFinishedListener {

    /**
     * parseDate tries these patterns in order and stops at the first one that returns a date.
     * SimpleDateFormat.parse can succeed on just the leading part of the text, so each group lists
     * patterns with more fields first. A short pattern such as "yyyy-MM-dd'T'HH:mm" placed early
     * would accept a longer time and silently drop its seconds and offset. The four groups are
     * dashed or compact dates crossed with colon or colonless times. X reads ISO 8601 offsets,
     * including a literal Z, and Z reads RFC 822 offsets such as +0200. Patterns without a zone
     * are read in UTC.
     */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmX", "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm",

            "yyyyMMdd'T'HH:mm:ss.SSSX", "yyyyMMdd'T'HH:mm:ss.SSSZ",
            "yyyyMMdd'T'HH:mm:ssX", "yyyyMMdd'T'HH:mm:ssZ",
            "yyyyMMdd'T'HH:mmX", "yyyyMMdd'T'HH:mmZ",
            "yyyyMMdd'T'HH:mm:ss.SSS",
            "yyyyMMdd'T'HH:mm:ss", "yyyyMMdd'T'HH:mm",

            "yyyy-MM-dd'T'HHmmss.SSSX", "yyyy-MM-dd'T'HHmmss.SSSZ",
            "yyyy-MM-dd'T'HHmmssX", "yyyy-MM-dd'T'HHmmssZ",
            "yyyy-MM-dd'T'HHmmX", "yyyy-MM-dd'T'HHmmZ",
            "yyyy-MM-dd'T'HHmmss.SSS",
            "yyyy-MM-dd'T'HHmmss", "yyyy-MM-dd'T'HHmm",

            "yyyyMMdd'T'HHmmss.SSSX", "yyyyMMdd'T'HHmmss.SSSZ",
            "yyyyMMdd'T'HHmmssX", "yyyyMMdd'T'HHmmssZ",
            "yyyyMMdd'T'HHmmX", "yyyyMMdd'T'HHmmZ",
            "yyyyMMdd'T'HHmmss.SSS",
            "yyyyMMdd'T'HHmmss", "yyyyMMdd'T'HHmm"};

    /**
     * display type of the mraid offer.
     */
    public enum MraidDisplayType {
        /**
         * when displaying from a preloaded offer.
         */
        PRELOADED_DISPLAYED,
        /**
         * when displaying an offer afresh.
         */
        NON_PRELOADED_DISPLAYED,
        /**
         * when offer isn't displayed.
         */
        NOT_DISPLAYED
    }

    /**
     * display type of the current mraid offer.
     */
    public static MraidDisplayType mraidDisplayType = MraidDisplayType.NOT_DISPLAYED;

    /**
     * Bound to the page under the name "mraidJSInterface" in onCreate; its listener callbacks are
     * where every page request enters this controller.
     */
    private final MraidJSInterface mraidJsInterface;
    /**
     * A bare 1dp view with no drawable, used only as an invisible tap area; the page's
     * useCustomClose requests switch it between VISIBLE and GONE.
     */
    View closeButton;
    /**
     * Snapshot of the preload manager's pageReady flag, taken once at construction. Later changes
     * in the manager are not seen here; attachJavascriptInterface uses it to decide whether a
     * preloaded offer still needs a pageReady timer.
     */
    private final boolean pageReadyCalled;

    /**
     * picture url held while the storage permission is requested.
     */
    String pendingPictureUrl;

    /**
     * Instantiates a new Hypr mx mraid view controller.
     *
     * @param requestedActivity     The requesting activity
     * @param extras                Any bundle data
     * @param offer                 The offer object.
     * @param listener              The view controller listener.
     * @param helper                The api helper.
     * @param offerWebView          The DraraTixWebView containing the offer content.
     * @param offerViewerHandler    The OfferViewerHandler for running operations.
     * @param offerJsInterface      The offer JavaScript interface.
     * @param mraidJsInterface      The mraid JavaScript interface.
     * @param draraTixWebViewClient   The draraTixWebViewClient.
     * @param requestedDisplayType  The requested MRAID display type.
     */
    DraraTixMraidViewController(final Activity requestedActivity, Bundle extras, final Offer offer,
                              final ViewControllerListener listener, ApiHelper helper,
                              final DraraTixWebView offerWebView, final OfferViewerHandler offerViewerHandler,
                              final OfferJSInterface offerJsInterface, final MraidJSInterface mraidJsInterface,
                              final DraraTixWebViewClient draraTixWebViewClient, MraidDisplayType requestedDisplayType) {
        super(requestedActivity, extras, offer, listener, helper, offerWebView, offerViewerHandler,
                offerJsInterface, draraTixWebViewClient);

        // finish the page ready timeout
        offerViewerHandler.finishPageReadyTimeout();
        this.mraidJsInterface = mraidJsInterface;
        // This writes the static field, so every controller shares one display type;
        // attachJavascriptInterface reads it back, and close resets it to NOT_DISPLAYED.
        mraidDisplayType = requestedDisplayType;

        // register for page finished
        this.pageFinishedListener = this;

        // Only a preloaded offer registers for preload callbacks, and that is how
        // onHandleMraidPreloadErrorInActivity reaches this instance.
        if (mraidDisplayType.equals(MraidDisplayType.PRELOADED_DISPLAYED)) {
            // set the listener for changes in preloaded offer's pageReady status
            DependencyHolder.getInstance().getMraidPreloadManager().setMraidPreloadManagerListener(this);
        }
        pageReadyCalled = DependencyHolder.getInstance().getMraidPreloadManager().pageReadyCalled;
    }

    @Override
    final void onCreate() {
        DependencyHolder.getInstance().getMraidPreloadManager().clearPreloadedMraidOffer(true);
        super.onCreate();

        // The view has no background or content, so it is a click area only; its size and position
        // come from the layout params below.
        closeButton = new View(activity);
        closeButton.setId(Utils.generateViewIdCompat());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches end by closing, because showExitDialog is overridden below to
                // blank the page, set quitRequested and call close().
                if (closeAllowed) {
                    close();
                } else {
                    showExitDialog();
                }
            }
        });

        // Place close button over the offerWebView
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DraraTixViewUtilities.convertDpToPixel(1, activity),
                DraraTixViewUtilities.convertDpToPixel(1, activity)
        );

        // Pins the 1dp square to the top-right corner of rootView, inset 15dp from the top and
        // right edges.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0,
                DraraTixViewUtilities.convertDpToPixel(15, activity),
                DraraTixViewUtilities.convertDpToPixel(15, activity),
                0);

        // The view is added straight into rootView, so this step has to run on the main thread,
        // and the check is made just before the add.
        Utils.assertRunningOnMainThread();
        ((ViewGroup) rootView).addView(closeButton, params);

        // Clears any earlier binding under the same name before binding this controller's
        // interface, so page scripts reach mraidJsInterface as "mraidJSInterface".
        webView.removeJavascriptInterface("mraidJSInterface");
        webView.addJavascriptInterface(mraidJsInterface, "mraidJSInterface");
        // Every callback below posts its work to offerViewerHandler instead of running on the
        // caller's thread. State such as closeAllowed is read when the posted task runs, not when
        // the page makes the call.
        mraidJsInterface.setOnMraidEventListener(new OnMraidEventListener() {
            @Override
            public void onClose() {
                offerViewerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same rule as the tap target: close directly when allowed; otherwise go
                        // through showExitDialog, which in this class also ends in close().
                        if (closeAllowed) {
                            close();
                        } else {
                            showExitDialog();
                        }
                    }
                });
            }

            @Override
            public void onOpen(final String url) {
                offerViewerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final String scheme = Uri.parse(url).getScheme();
                        // First tries to hand the URL to another activity. Only when that does not
                        // happen and the scheme is one the in-app browser supports is a closable
                        // web view added on top and the URL loaded into it.
                        if (!Utils.openUrlInNewActivity(activity, url, DraraTixMraidViewController.this)
                                && Utils.isSupportedUriForBrowserActivity(scheme)) {
                            addNewClosableWebView();
                            getDraraTixWebViewWithClosableNavBar().loadUrl(url);
                        } else {
                            DraraTixLog.e("Error opening url - " + url);
                        }
                    }
                });
            }

            @Override
            public void onSetOrientationProperties(final boolean allowOrientationChange, final String forceOrientation) {
                offerViewerHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The checks run in this order, so a forced portrait or landscape wins
                        // over allowOrientationChange. If changes are not allowed and neither is
                        // forced, the current orientation is locked. "none" with changes allowed
                        // hands control back to the sensor, and any other value with changes
                        // allowed leaves orientation as it is.
                        if (forceOrientation.equals("portrait")) {
                            orientationHandler.onSetRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else if (forceOrientation.equals("landscape")) {
                            orientationHandler.onSetRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        } else if (!allowOrientationChange) {
                            int orientation = Utils.getCurrentScreenOrientation(activity);
                            orientationHandler.onSetRequestedOrientation(orientation);
                        } else if (forceOrientation.equals("none")) {
                            orientationHandler.onSetRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }
                });
            }

            @Override
            public void playVideo(final String url) {
                offerViewerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Playback runs in a separate player activity started on top of this one;
                        // the URL travels as an intent extra.
                        Intent videoIntent = new Intent(activity, DraraTixVideoPlayerActivity.class);
                        videoIntent.putExtra("com.draratix.android.VIDEO_URL", url);
                        activity.startActivity(videoIntent);
                    }
                });
            }

            @Override
            public void onUseCustomClose(final boolean shouldUseCustomClose) {
                offerViewerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // true hides the native tap target so the page can draw its own close
                        // control; false shows it again. Click handling on the target is the same
                        // either way.
                        if (shouldUseCustomClose) {
                            // Hide 'X' button
                            closeButton.setVisibility(View.GONE);
                        } else {
                            // Show 'X' button
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onCreateCalendarEvent(final String calendarEvent) {
                offerViewerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When Utils reports no calendar, nothing is built and only an error is
                        // logged.
                        if (Utils.isCalendarAvailable(activity.getBaseContext())) {
                            Intent calendarIntent;

                            // The catches below split the failures. ActivityNotFoundException is
                            // caught first because it is itself a runtime exception.
                            // IllegalArgumentException covers the validation throws here and in
                            // the format helpers. Anything else, such as a failure inside
                            // CalendarEvent.fromJson, lands in the generic catch. Every case is
                            // only logged.
                            try {
                                final CalendarEvent event = CalendarEvent.fromJson(calendarEvent);
                                final Map<String, Object> eventParams = new HashMap<>();

                                // A description and a start are both required; the description
                                // becomes the event title.
                                if (event.description == null || event.start == null) {
                                    throw new IllegalArgumentException("missing description or start fields");
                                }
                                eventParams.put("title", event.description);

                                if (event.start == null || TextUtils.isEmpty(event.start)) {
                                    throw new IllegalArgumentException("calendar start is null");
                                }
                                // parseDate returns null when no pattern matches, and that null is
                                // turned into IllegalArgumentException so it is logged as invalid
                                // parameters.
                                Date startDate = parseDate(event.start);
                                if (startDate == null) {
                                    throw new IllegalArgumentException("calendar start time is malformed");
                                }
                                // Begin and end times go in as epoch milliseconds boxed as Long,
                                // which the extras loop below writes as long extras.
                                eventParams.put("beginTime", startDate.getTime());

                                // The end time is optional, but if one is given it must parse.
                                if (event.end != null && !TextUtils.isEmpty(event.end)) {
                                    Date endDate = parseDate(event.end);
                                    if (endDate == null) {
                                        throw new IllegalArgumentException("calendar end time is malformed");
                                    }
                                    eventParams.put("endTime", endDate.getTime());
                                }

                                if (event.location != null) {
                                    eventParams.put("eventLocation", event.location);
                                }
                                if (event.summary != null) {
                                    eventParams.put("description", event.summary);
                                }
                                if (event.transparency != null) {
                                    // "transparent" maps to 1 and any other value maps to 0; the
                                    // Integer is written as an int extra below.
                                    eventParams.put("availability", event.transparency.equals("transparent") ? 1 : 0);
                                }

                                // Worked example: frequency "weekly", interval 2 and daysInWeek
                                // {1, 3} build "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;".
                                if (event.recurrence != null) {
                                    // build the RFC 5545 recurrence rule
                                    CalendarEvent.CalendarRepeatRule recurrence = event.recurrence;
                                    StringBuilder rule = new StringBuilder();
                                    // With no frequency the builder stays empty, and rrule is
                                    // still put as an empty string.
                                    if (recurrence.frequency != null) {
                                        String frequency = recurrence.frequency;
                                        // -1 means no interval, so an interval of zero or below is
                                        // left out of the rule.
                                        short interval = -1;
                                        if (recurrence.interval > 0) {
                                            interval = recurrence.interval;
                                        }

                                        if (frequency.equals("daily")) {
                                            rule.append("FREQ=DAILY;");
                                            if (interval != -1) {
                                                rule.append("INTERVAL=" + interval + ";");
                                            }
                                        } else if (frequency.equals("weekly")) {
                                            rule.append("FREQ=WEEKLY;");
                                            if (interval != -1) {
                                                rule.append("INTERVAL=" + interval + ";");
                                            }
                                            // The length checks here keep empty lists out of the
                                            // rule, since each format helper throws on an empty
                                            // array.
                                            if (recurrence.daysInWeek.length > 0) {
                                                String days = formatDaysOfWeek(recurrence.daysInWeek);
                                                if (days == null) {
                                                    throw new IllegalArgumentException("invalid daysInWeek");
                                                }
                                                rule.append("BYDAY=" + days + ";");
                                            }
                                        } else if (frequency.equals("monthly")) {
                                            rule.append("FREQ=MONTHLY;");
                                            if (interval != -1) {
                                                rule.append("INTERVAL=" + interval + ";");
                                            }
                                            if (recurrence.daysInMonth.length > 0) {
                                                String days = formatDaysOfMonth(recurrence.daysInMonth);
                                                if (days == null) {
                                                    throw new IllegalArgumentException("invalid daysInMonth");
                                                }
                                                rule.append("BYMONTHDAY=" + days + ";");
                                            }
                                        } else {
                                            // Any frequency that is not daily, weekly or monthly
                                            // must be yearly or the whole event is rejected.
                                            if (!frequency.equals("yearly")) {
                                                throw new IllegalArgumentException("unsupported frequency: " + frequency);
                                            }
                                            rule.append("FREQ=YEARLY;");
                                            if (interval != -1) {
                                                rule.append("INTERVAL=" + interval + ";");
                                            }
                                            // A yearly rule can carry both BYYEARDAY and BYMONTH,
                                            // each added only when its array is present and
                                            // non-empty.
                                            if (recurrence.daysInYear != null && recurrence.daysInYear.length > 0) {
                                                String days = formatDaysOfYear(recurrence.daysInYear);
                                                if (days == null) {
                                                    throw new IllegalArgumentException("invalid daysInYear");
                                                }
                                                rule.append("BYYEARDAY=" + days + ";");
                                            }
                                            if (recurrence.monthsInYear != null && recurrence.monthsInYear.length > 0) {
                                                String months = formatMonthsOfYear(recurrence.monthsInYear);
                                                if (months == null) {
                                                    throw new IllegalArgumentException("invalid monthsInYear");
                                                }
                                                rule.append("BYMONTH=" + months + ";");
                                            }
                                        }

                                        if (recurrence.expires != null) {
                                            // If parseDate returns null, formatIcsDate catches the
                                            // formatter's exception and returns null, so a bad
                                            // expiry becomes IllegalArgumentException. A good one
                                            // is written in UTC as yyyyMMddTHHmmssZ.
                                            String until = formatIcsDate(parseDate(recurrence.expires));
                                            if (until == null) {
                                                throw new IllegalArgumentException("calendar recurrence expiration time is malformed");
                                            }
                                            rule.append("UNTIL=" + until + ";");
                                        }
                                    }
                                    eventParams.put("rrule", rule.toString());
                                }

                                // An ACTION_INSERT intent for a single event item; the map keys
                                // above are used as the extra names.
                                calendarIntent = new Intent(Intent.ACTION_INSERT)
                                        .setType("vnd.android.cursor.item/event");

                                // Each value is written as an extra of its own type: Long as long,
                                // Integer as int (only availability), and every other value as
                                // String.
                                for (String key : eventParams.keySet()) {
                                    Object value = eventParams.get(key);

                                    if (value instanceof Long) {
                                        calendarIntent.putExtra(key, (long) value);
                                    } else if (value instanceof Integer) {
                                        calendarIntent.putExtra(key, (int) value);
                                    } else {
                                        calendarIntent.putExtra(key, (String) value);
                                    }
                                }

                                // The intent is started through the base context instead of the
                                // activity, and Android requires FLAG_ACTIVITY_NEW_TASK for a
                                // start from a non-Activity context.
                                calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.getBaseContext().startActivity(calendarIntent);
                            } catch (ActivityNotFoundException e) {
                                DraraTixLog.d("Calendar app not installed.");
                            } catch (IllegalArgumentException e) {
                                DraraTixLog.d("Invalid params for calendar event.");
                            } catch (Exception e) {
                                DraraTixLog.d("Error creating calendar event.");
                            }
                        } else {
                            DraraTixLog.e("Calendar app is not available on this device");
                        }
                    }
                });
            }

            @Override
            public void storePicture(final String url) {
                offerViewerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing manifest entry is only logged; the flow still goes on to
                            // the gallery check or the permission request.
                            if (!Utils.getPermissionsListedInAndroidManifest(activity.getBaseContext()).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                DraraTixLog.e("Unable to save picture. WRITE_EXTERNAL_STORAGE permission is not declared in AndroidManifest.xml");
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            DraraTixLog.e(e);
                        }

                        // When the gallery can be written, a confirm dialog runs the save.
                        // Otherwise the URL is parked in pendingPictureUrl and the permission is
                        // requested with code 1, and the result arrives through
                        // onPermissionGranted or onPermissionDenied below.
                        if (Utils.canAddPhotoToGallery(activity)) {
                            Utils.assertRunningOnMainThread();
                            DetachableClickListener clickListener = DetachableClickListener.wrap(
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            savePicture(url);
                                        }
                                    });
                            AlertDialog saveDialog = new AlertDialog.Builder(activity)
                                    .setTitle("Save Image")
                                    .setMessage("Download image to Picture gallery?")
                                    .setNegativeButton("Cancel", null)
                                    .setPositiveButton("Okay", clickListener)
                                    .setCancelable(true)
                                    .create();
                            saveDialog.show();
                            clickListener.clearOnDetach(saveDialog);
                        } else {
                            pendingPictureUrl = url;
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }

                    }
                });
            }
        });

        // Forwards later visibility changes of the web view to the page as viewable-change events.
        webView.listener = new DraraTixWebView.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                // Guarded because visibility changes can fire before the page has defined the
                // draratix object.
                runJavascript("if (typeof draratix !== 'undefined') {draratix.fireViewableChangeEvent(" + isVisible + ");}");
            }
        };
    }

    @Override
    final void onPermissionGranted() {
        // Saves the URL parked by storePicture, then clears it so a later grant does not save the
        // same picture again.
        savePicture(pendingPictureUrl);
        pendingPictureUrl = null;
    }

    @Override
    final void onPermissionDenied() {
        // A denial just drops the parked URL; nothing is saved and the page is not told.
        pendingPictureUrl = null;
    }

    @Override
    protected final void close() {
        // The page is told it is hidden and no longer viewable before super.close() runs, while it
        // is still loaded.
        runJavascript("draratix.fireStateChangeEvent('hidden');");
        runJavascript("draratix.fireViewableChangeEvent(false);");
        // Reset so the next controller does not see this offer's display type in the shared static
        // field.
        mraidDisplayType = MraidDisplayType.NOT_DISPLAYED;
        super.close();
    }

    /**
     * Updates containing webview dimensions once the layout has been measured and drawn.
     */
    @Override
    final void waitForLayout() {
        // The container has no size until it is laid out. The listener removes itself on its first
        // callback, so the metrics are pushed once, after the first layout pass.
        webViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                webViewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateScreenMetrics();
            }
        });
    }

    @Override
    public void handleOnPageFinished(String url, boolean reloaded) {
        // The flags are passed by position, so their order must match setSupports: sms, tel,
        // calendar, storePicture, inlineVideo.
        boolean smsAvailable = MraidDeviceSupportHandler.isSmsAvailable(activity);
        boolean telAvailable = MraidDeviceSupportHandler.isTelAvailable(activity);
        boolean calendarAvailable = MraidDeviceSupportHandler.isCalendarAvailable(activity);
        boolean storePictureSupported = MraidDeviceSupportHandler.isStorePictureSupported(activity);
        boolean inlineVideoAvailable = MraidDeviceSupportHandler.isInlineVideoAvailable(activity);

        runJavascript("draratix.setSupports("
                + smsAvailable + ","
                + telAvailable + ","
                + calendarAvailable + ","
                + storePictureSupported + ","
                + inlineVideoAvailable + ")");
        // Sizes are resent on every page finish, so a reload picks up the current container size.
        updateScreenMetrics();
        // With reloaded true, as on the preloaded path below, the default-state and ready events
        // are skipped. The viewable event is sent in both cases.
        if (!reloaded) {
            runJavascript("draratix.fireStateChangeEvent('default');");
            runJavascript("draratix.fireReadyEvent();");
        }
        runJavascript("draratix.fireViewableChangeEvent(true);");
    }

    @Override
    protected final void showExitDialog() {
        // Blanks the page and records quitRequested before closing, so this "dialog" closes at
        // once instead of asking.
        webView.loadUrl("about:blank");
        quitRequested = true;
        close();
    }

    @Override
    protected final void attachJavascriptInterface() {
        // A preloaded page was loaded earlier, so instead of attaching through super it restarts
        // the pageReady timer if needed, hides the loader, and replays page-finished as a reload.
        if (mraidDisplayType.equals(MraidDisplayType.PRELOADED_DISPLAYED)) {
            DraraTixLog.d("Displaying preloaded MRAID offer.");
            // This is a preloaded offer. We just need to update the state of the ready and loading event.
            if (!pageReadyCalled) {
                // page ready for the preloaded offer is not called yet so we start a new timer
                DraraTixLog.d("pageReady for preloaded mraid offer not called yet so starting new pageReady timer");
                // offerInitiationTimeout is in seconds and the timer takes milliseconds; for
                // example 5 becomes 5000.
                offerViewerHandler.startPageReadyTimer(offer.offerInitiationTimeout * 1000);
            }
            // The loading layout is hidden only if it is showing and the page reports full
            // progress (100); otherwise it is left as it is.
            if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE
                    && webView.getProgress() == 100) {
                loadingLayout.setVisibility(View.GONE);
            }

            handleOnPageFinished(null, true);
        } else {
            DraraTixLog.d("Loading MRAID offer from scratch.");
            super.attachJavascriptInterface();
        }
    }

    /* MraidPreloadManager callback methods */

    @Override
    public void onHandleMraidPreloadErrorInActivity() {
        DraraTixLog.d("onHandleMraidPreloadErrorInActivity called in MraidViewController");
        // A preload failure that reaches this controller is shown to the user as a network error
        // dialog over the activity.
        showNetworkErrorDialog(activity);
    }

    private void updateScreenMetrics() {
        // Screen size comes from the display metrics and container size from the measured view.
        // All values are converted from pixels to dp and truncated by the int cast.
        final DisplayMetrics displayMetrics = activity.getBaseContext().getResources().getDisplayMetrics();
        final int screenWidth = (int) DraraTixViewUtilities.convertPixelsToDp(displayMetrics.widthPixels, activity.getBaseContext());
        final int screenHeight = (int) DraraTixViewUtilities.convertPixelsToDp(displayMetrics.heightPixels, activity.getBaseContext());

        final int width = (int) DraraTixViewUtilities.convertPixelsToDp(webViewContainer.getWidth(), activity.getBaseContext());
        final int height = (int) DraraTixViewUtilities.convertPixelsToDp(webViewContainer.getHeight(), activity.getBaseContext());

        // Each call is guarded on draratix being defined, because metrics can be pushed before the
        // page script has created it. Both positions start at (0, 0), and the max size equals the
        // container size.
        runJavascript("if (typeof draratix !== 'undefined') { draratix.setDefaultPosition(0, 0, " + width + ", " + height + ");}");
        runJavascript("if (typeof draratix !== 'undefined') { draratix.setCurrentPosition(0, 0, " + width + ", " + height + ");}");
        runJavascript("if (typeof draratix !== 'undefined') { draratix.setMaxSize(" + width + ", " + height + ");}");
        runJavascript("if (typeof draratix !== 'undefined') { draratix.setScreenSize(" + screenWidth + ", " + screenHeight + ");}");
        runJavascript("if (typeof draratix !== 'undefined') { draratix.fireSizeChangeEvent(" + width + "," + height + ");}");
    }

    final void runJavascript(String script) {
        // Loading a javascript: URL runs the script inside the current page; no result comes back
        // to Java.
        webView.loadUrl("javascript:" + script);
    }

    final void savePicture(String url) {
        // Both outcomes switch to the UI thread through runOnUiThread, so the callback can be
        // called from whatever thread delivers the HTTP response.
        ImageSaveCallback callback = new ImageSaveCallback() {
            @Override
            public void onSaveSucceeded() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity.getBaseContext(), "Image saved to gallery", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSaveFailed() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(activity)
                                .setMessage("Unable to save image.")
                                .setNegativeButton("Okay", null)
                                .setCancelable(true)
                                .show();
                    }
                });
            }
        };

        Uri uri;

        try {
            // A null URL makes Uri.parse throw NullPointerException, which is reported as a failed
            // save.
            uri = Uri.parse(url);
        } catch (NullPointerException e) {
            DraraTixLog.e("Picture URI is invalid");
            callback.onSaveFailed();
            return;
        }

        // Non-file URLs are fetched with an asynchronous GET and inserted into the gallery. File
        // URLs only trigger a media-scanner broadcast, and no success or failure is reported for
        // them.
        if (!URLUtil.isFileUrl(url)) {
            HttpRequest.createGet(url).enqueue(new HttpRequest.HttpResponseCallback() {
                @Override
                public void onHttpResponseReceived(HttpRequest.HttpResponse httpResponse) {
                    // A body that cannot be decoded gives a null bitmap. Inserting it then throws or
                    // returns null, and either is reported as a failed save.
                    Bitmap imageBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(httpResponse.body));
                    // Seconds come from integer division; for example 12345678 ms gives
                    // "image_12345.png".
                    String title = "image_" + System.currentTimeMillis() / 1000 + ".png";
                    String description = "";
                    try {
                        // insertImage returning null is thrown into the catch, so it is reported
                        // the same way as an exception.
                        if (MediaStore.Images.Media.insertImage(activity.getContentResolver(), imageBitmap, title, description) == null) {
                            throw new IllegalStateException("insertImage returned null");
                        }
                        callback.onSaveSucceeded();
                    } catch (Exception e) {
                        DraraTixLog.e("Image can not be saved");
                        callback.onSaveFailed();
                    }
                }
            });
        } else {
            // Asks the media scanner to index the local file so it appears in the gallery.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            activity.getBaseContext().sendBroadcast(intent);
        }
    }

    /**
     * Parses a date string by trying each of the known formats in order, in UTC.
     *
     * @param dateString a date string.
     * @return the resulting UTC date, or null if one could not be parsed.
     */
    public static Date parseDate(String dateString) {
        Date date = null;
        String format = null;

        for (String fmt : DATE_FORMATS) {
            try {
                // A new parser is made for each pattern, and its UTC zone applies only to input
                // that carries no offset of its own.
                SimpleDateFormat parser = new SimpleDateFormat(fmt, Locale.US);
                parser.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = parser.parse(dateString);
                // The first successful pattern wins, so the order of DATE_FORMATS decides which
                // reading is used.
                if (date != null) {
                    format = fmt;
                    break;
                }
            } catch (IllegalArgumentException e) {
                // do nothing
            } catch (ParseException e) {
                // do nothing
            }
        }

        if (date == null) {
            DraraTixLog.d("No parser for  " + dateString);
        } else {
            DraraTixLog.d(dateString + " parsed with " + format);
        }

        return date;
    }

    /**
     * Formats a UTC date in to string in the ICS RFC 5545 format.
     *
     * @param date the date to format.
     * @return the formatted string.
     */
    static String formatIcsDate(Date date) {
        // If date is null, format throws; the exception is caught and logged, and null is
        // returned. A valid date gives UTC text ending in a literal Z.
        String icsDate = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            icsDate = formatter.format(date);
        } catch (Exception e) {
            DraraTixLog.e(e.getMessage());
        }
        return icsDate;
    }

    /**
     * Formats the BYDAY=?(1,2,...) string part.
     *
     * @param daysOfWeek the list of days of the week
     * @return the formatted string
     * @throws IllegalArgumentException if a day is invalid
     */
    static String formatDaysOfWeek(short[] daysOfWeek) throws IllegalArgumentException {
        // The non-empty check guarantees that at least one comma exists for deleteCharAt to remove
        // after the loop.
        if (daysOfWeek.length == 0) {
            throw new IllegalArgumentException("must have at least 1 day of the week");
        }

        StringBuilder sb = new StringBuilder();
        for (short day : daysOfWeek) {
            String dayName;
            // 0 is Sunday through 6 for Saturday; for example {1, 3} gives "MO,WE". Any other
            // value rejects the whole list.
            switch (day) {
                case 0:
                    dayName = "SU";
                    break;
                case 1:
                    dayName = "MO";
                    break;
                case 2:
                    dayName = "TU";
                    break;
                case 3:
                    dayName = "WE";
                    break;
                case 4:
                    dayName = "TH";
                    break;
                case 5:
                    dayName = "FR";
                    break;
                case 6:
                    dayName = "SA";
                    break;
                default:
                    throw new IllegalArgumentException("invalid day of the week: " + day);
            }
            sb.append(dayName).append(",");
        }
        // Removes the trailing comma left by the last append.
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Formats the BYMONTHDAY=?(1,2,...) string part.
     *
     * @param daysOfMonth the list of days of the month
     * @return the formatted string
     * @throws IllegalArgumentException if a day is invalid
     */
    static String formatDaysOfMonth(short[] daysOfMonth) throws IllegalArgumentException {
        if (daysOfMonth.length == 0) {
            throw new IllegalArgumentException("must have at least 1 day of the month");
        }

        StringBuilder sb = new StringBuilder();
        for (short day : daysOfMonth) {
            // As written this accepts 1 to 31 and -30 to -1; for example {1, -1} gives "1,-1".
            if (day == 0 || day <= -31 || day > 31) {
                throw new IllegalArgumentException("invalid day of the month: " + day);
            }
            sb.append(String.valueOf(day)).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Formats the BYYEARDAY=?(1,2,...) string part.
     *
     * @param daysOfYear the list of days of the year
     * @return the formatted string
     * @throws IllegalArgumentException if a day is invalid
     */
    static String formatDaysOfYear(short[] daysOfYear) throws IllegalArgumentException {
        if (daysOfYear.length == 0) {
            throw new IllegalArgumentException("must have at least 1 day of the year");
        }

        StringBuilder sb = new StringBuilder();
        for (short day : daysOfYear) {
            // As written this accepts 1 to 366 and -365 to -1, and joins the values with commas in
            // input order.
            if (day == 0 || day <= -366 || day > 366) {
                throw new IllegalArgumentException("invalid day of the year: " + day);
            }
            sb.append(String.valueOf(day)).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Formats the BYMONTH=?(1,2,...) string part.
     *
     * @param monthsOfYear the list of months of the year
     * @return the formatted string
     * @throws IllegalArgumentException if a month is invalid
     */
    static String formatMonthsOfYear(short[] monthsOfYear) throws IllegalArgumentException {
        if (monthsOfYear.length == 0) {
            throw new IllegalArgumentException("must have at least 1 month of the year");
        }
        StringBuilder sb = new StringBuilder();
        for (short month : monthsOfYear) {
            // Rejects zero and any value above 12; the accepted values are joined with commas in
            // input order.
            if (month == 0 || month > 12) {
                throw new IllegalArgumentException("invalid month of the year: " + month);
            }
            sb.append(String.valueOf(month)).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Lets savePicture report the outcome of the network save path; the file-URL path calls
     * neither method.
     */
    interface ImageSaveCallback {
        void onSaveFailed();
        void onSaveSucceeded();
    }
}
