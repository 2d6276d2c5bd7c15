/*
 * Carries out overlay and external actions against a client Context: it opens the in-SDK browser
 * activity or a Custom Tab, stores pictures on an IO coroutine, and fires share, calendar,
 * outside-app and toast intents. Each action that needs a Context does nothing when context is
 * null. The presented flag is set after a successful browser launch and cleared by
 * onOverlayDismissed. While presentOnce is true, that flag blocks another launch of either
 * browser. When bannerAd is set, opens, departures from the app and closes are reported through
 * it.
 */
package com.draratix.android.sdk.overlay;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.draratix.android.sdk.banner.BannerListenerNotifier;
import com.draratix.android.sdk.banner.DraraTixBannerListener;
import com.draratix.android.sdk.calendar.CalendarEventController;
import com.draratix.android.sdk.core.CoreState;
import com.draratix.android.sdk.core.DraraTixController;
import com.draratix.android.sdk.presentation.PresenterFactory;
import com.draratix.android.sdk.presentation.PresentationComponent;
import com.draratix.android.sdk.utility.ActivityUtils;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.StorePictureJob;
import com.draratix.android.sdk.utility.StorePictureManager;

import java.util.HashMap;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * An implementation of OverlayController that launches browsers and external actions
 * and reports them to an optional banner listener.
 *
 * presented: true if an Overlay has been presented.
 * context: An optional client context.
 * calendarController: A controller used for creating Calendar events.
 * presentOnce: true if only one Overlay may be presented at a time.
 * bannerAd: A connector that hosts DraraTixOverlay lifecycle callbacks.
 */
public final class DraraTixOverlayAdapter implements OverlayController {
    /**
     * When this is null, every context-dependent action returns silently.
     */
    public Context context;
    public final CalendarEventController calendarController;
    public final boolean presentOnce;
    /**
     * Set only after a browser launch succeeds. If onOverlayDismissed is never called, later
     * launches stay blocked while presentOnce is true.
     */
    public boolean presented;
    public BannerListenerNotifier bannerAd;

    // Bit 1 of defaultsMask clears the context, bit 4 turns presentOnce off.
    public DraraTixOverlayAdapter(int defaultsMask, Context context) {
        boolean presentOnce = true;
        // For example, mask 5 (1|4) gives a null context and presentOnce false, while mask 0 keeps
        // both the passed context and presentOnce true.
        if ((defaultsMask & 1) != 0) {
            context = null;
        }
        CalendarEventController calendarController = new CalendarEventController();
        if ((defaultsMask & 4) != 0) {
            presentOnce = false;
        }
        this.context = context;
        this.calendarController = calendarController;
        this.presentOnce = presentOnce;
    }

    @Override
    public final void onOverlayDismissed() {
        presented = false;
    }

    @Override
    public final void showDraraTixBrowser(String url) {
        Context context = this.context;
        if (context != null) {
            // The browser needs the global controller's presentation component; without a
            // controller the call ends with no launch and no log.
            DraraTixController controller = CoreState.instance.draraTixController;
            PresentationComponent presentationComponent;
            if (controller != null) {
                presentationComponent = controller.applicationModule.presentationComponent();
            } else {
                presentationComponent = null;
            }
            if (presentationComponent != null) {
                // Logged and skipped only when presentOnce is true; otherwise a second overlay may
                // open on top.
                if (presentOnce && presented) {
                    DraraTixLog.d("DraraTixOverlayAdapter", "DraraTix Overlay already presented.");
                    return;
                }
                // Assumes the component is a PresenterFactory; any other implementation makes this
                // cast throw ClassCastException.
                PresenterFactory component = (PresenterFactory) presentationComponent;
                // A cached presenter is removed from the map as it is reused, and a new one is
                // stored. Calls with the same key therefore alternate: the first stores a
                // presenter, the second takes it out, and the third creates a fresh one.
                DraraTixBrowserPresenter presenter = (DraraTixBrowserPresenter) component.presenters.get(url);
                if (presenter != null) {
                    component.presenters.remove(url);
                } else {
                    presenter = new DraraTixBrowserPresenter(null, url, component.jsEngine, component.scope);
                    component.presenters.put(url, presenter);
                }
                String baseAdId = presenter.connector.getUrl();
                // The context and a back-reference to this adapter are set, and ready is
                // announced, before the activity is started.
                presenter.context = context;
                presenter.adapterRef = new OverlayAdapterRef(this);
                presenter.connector.notifyBrowserReady();
                Intent intent = new Intent(context, DraraTixBrowserActivity.class);
                intent.putExtra("baseAdId", baseAdId);
                // NEW_TASK is needed to start an activity from a non-Activity context such as an
                // Application.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    // onAdOpened and presented = true run only if startActivity did not throw.
                    OverlayAdapterRef overlayAdapterRef = presenter.adapterRef;
                    if (overlayAdapterRef != null) {
                        BannerListenerNotifier banner = overlayAdapterRef.adapter.bannerAd;
                        if (banner != null) {
                            DraraTixBannerListener listener = banner.bannerView.getListener();
                            if (listener != null) {
                                listener.onAdOpened(banner.bannerView);
                            }
                        }
                        overlayAdapterRef.adapter.presented = true;
                    }
                } catch (Exception e) {
                    // Any launch failure is only logged and presented stays false, so a later
                    // attempt is not blocked.
                    DraraTixLog.d("DraraTixOverlayAdapter", "Could not launch activity");
                }
            }
        }
    }

    @Override
    public final void showPlatformBrowser(String url) {
        Context context = this.context;
        if (context != null) {
            // This is the same presented guard the in-SDK browser uses, so either kind of browser
            // blocks the other.
            if (presentOnce && presented) {
                DraraTixLog.d("DraraTixOverlayAdapter", "DraraTix Overlay already presented.");
                return;
            }
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent intent = builder.build();
            try {
                if (context instanceof Application) {
                    // An Application context has no task of its own, so NEW_TASK is added; an
                    // Activity context launches into its current task.
                    intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.launchUrl(context, Uri.parse(url));
                BannerListenerNotifier banner = bannerAd;
                if (banner != null) {
                    // A Custom Tab counts as leaving the application, not as opening an overlay.
                    banner.notifyAdLeftApplication();
                }
                presented = true;
            } catch (ActivityNotFoundException e) {
                // A missing handler activity is logged apart from other failures; in both cases
                // presented is left unchanged.
                DraraTixLog.d("DraraTixOverlayAdapter", "Could not find custom tab activity: " + e.getLocalizedMessage());
            } catch (Exception e) {
                DraraTixLog.d("DraraTixOverlayAdapter", "Could not launch custom tab: " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public final Object runBrowserTask(String url, Continuation continuation) {
        Context context = this.context;
        if (context == null) {
            // Without a context the call finishes at once with Unit, and nothing is stored.
            return Unit.INSTANCE;
        }
        DraraTixController controller = CoreState.instance.draraTixController;
        StorePictureManager storePictureManager;
        if (controller != null) {
            storePictureManager = controller.applicationModule.storePictureManager();
        } else {
            storePictureManager = null;
        }
        if (storePictureManager != null) {
            // withContext runs the StorePictureJob on the IO dispatcher. If it suspends, the
            // suspension marker is returned so the caller's coroutine resumes later; otherwise
            // Unit is returned.
            Object result = BuildersKt.withContext(Dispatchers.getIO(),
                    new StorePictureJob(context, storePictureManager, url, null), continuation);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
            return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final void openOutsideApplication(String url) {
        Context context = this.context;
        BannerListenerNotifier banner;
        // A departure is reported only when there is a context, startActivityForUri reports
        // success and bannerAd is set.
        if (context == null || !ActivityUtils.startActivityForUri(context, url) || (banner = bannerAd) == null) {
            return;
        }
        banner.notifyAdLeftApplication();
    }

    @Override
    public final void openShareSheet(String text) {
        Context context = this.context;
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            // Exceptions from startActivity are not caught here and reach the caller, and in that
            // case no departure is reported.
            context.startActivity(Intent.createChooser(intent, null));
            BannerListenerNotifier banner = bannerAd;
            if (banner != null) {
                banner.notifyAdLeftApplication();
            }
        }
    }

    /**
     * Creates and fires an intent for adding event data to a calendar client.
     *
     * @param eventData A JSON string.
     */
    @Override
    public final void createCalendarEvent(String eventData) {
        Context context = this.context;
        if (context != null) {
            try {
                HashMap eventParams = calendarController.createCalendarEvent(eventData);
                Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
                // Long and Integer values keep their numeric extra type, and every other value is
                // cast to String.
                for (String key : (Set<String>) eventParams.keySet()) {
                    Object value = eventParams.get(key);
                    if (value instanceof Long) {
                        intent.putExtra(key, ((Number) value).longValue());
                        continue;
                    }
                    if (value instanceof Integer) {
                        intent.putExtra(key, ((Number) value).intValue());
                        continue;
                    }
                    // A value of another type, such as a Boolean, throws ClassCastException, which
                    // the general handler below catches.
                    intent.putExtra(key, (String) value);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Each failure returns early, so the departure is reported only after the calendar
                // activity has started.
                DraraTixLog.d("CalendarEventController", "Calendar app not installed.");
                return;
            } catch (IllegalArgumentException e) {
                DraraTixLog.d("CalendarEventController", "Invalid params for calendar event.");
                return;
            } catch (Exception e) {
                DraraTixLog.d("CalendarEventController", "Error creating calendar event.");
                return;
            }
            BannerListenerNotifier banner = bannerAd;
            if (banner != null) {
                banner.notifyAdLeftApplication();
            }
        }
    }

    @Override
    public final void storePicture(String url) {
        /* noop */
    }

    @Override
    public final void showToast(int id) {
        Context context = this.context;
        if (context == null) {
            return;
        }
        // id must be a string resource id; otherwise getString throws Resources.NotFoundException.
        Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void draraTixBrowserClosed() {
        // Only reports the close to the banner; presented is not cleared here, since
        // onOverlayDismissed does that.
        BannerListenerNotifier banner = bannerAd;
        if (banner != null) {
            banner.notifyAdClosed();
        }
    }
}
