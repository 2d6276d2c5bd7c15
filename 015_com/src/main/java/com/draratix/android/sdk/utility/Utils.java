/*
 * Collects static helpers used across the SDK: thread assertions that report misuse through the
 * client error controller held by DependencyHolder, JSON and URL validation, intent and permission
 * queries against the PackageManager, display orientation, media and storage probes, and file and
 * hashing helpers. Shared state is limited to the tracking probability, written by its setter and
 * read by its getter, and an atomic counter that hands out view IDs. The thread checks build their
 * messages through buildThreadErrorMessage, which reads a fixed stack frame, so they report
 * correctly only when called directly by the code being checked.
 */
package com.draratix.android.sdk.utility;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.widget.Toast;

import com.draratix.android.sdk.activity.DraraTixBaseViewController;
import com.draratix.android.sdk.analytics.ClientErrorControllerIf;
import com.draratix.android.sdk.core.DependencyHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static utility methods pertaining to any object type.
 */
public class Utils {

    private Utils() {
        // Throwing here also stops instances made through reflection, not just through ordinary
        // construction.
        throw new AssertionError("No instances.");
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1, then closes both streams, so the caller
     * gives up ownership of the input stream.
     */
    public static void copyInputStreamToFile(final InputStream in, final File file) throws IOException {
        final OutputStream out = new FileOutputStream(file);
        final byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.close();
        in.close();
    }

    /**
     * Converts the string into an MD5 formatted string.
     *
     * @param s the string to hash
     * @return The MD5 formatted string
     */
    public static String convertToMD5(final String s) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            final StringBuilder hash = new StringBuilder(digest.length * 2);
            // Each byte widens to a signed int, so masking with 0xff gives its unsigned value:
            // byte -1 becomes 255 and prints "ff", while byte 10 is below 0x10 and gets a leading
            // zero to print "0a", keeping every byte at two hex digits.
            for (final int i : digest) {
                if ((i & 0xff) < 0x10) {
                    hash.append('0');
                }
                hash.append(Integer.toHexString(i & 0xFF));
            }
            return hash.toString().toLowerCase();
        } catch (final Exception e) {
            DraraTixLog.e("convertToMD5", e);
        }
        // Any failure, including a null input, is logged and yields null instead of a hash.
        return null;
    }

    /**
     * Check program is running on the main thread and throw an exception on the main thread if not.
     */
    public static void checkRunningOnMainThread() {
        // The message is built here on the calling thread so the stack frame it reports belongs to
        // the caller; the posted runnable then throws on the main looper, while the calling thread
        // returns normally and carries on.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            final String msg = buildThreadErrorMessage("Main");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException(msg);
                }
            });
        }
    }

    /**
     * Check program is running on the main thread.
     * If not logs a client error to the server.
     */
    public static void assertRunningOnMainThread() {
        // Unlike checkRunningOnMainThread, this only sends a client error and never throws, so
        // execution continues on the wrong thread.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            final String msg = buildThreadErrorMessage("Main");
            DependencyHolder.INSTANCE.getClientErrorController().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, msg, 5);
        }
    }

    public static void assertThisShouldNeverBeCalled(String errorMessage) {
        DraraTixLog.e(errorMessage);
        // Logs locally first, then reports the same message with a prefix so these cases stand
        // apart from the thread-assertion errors.
        DependencyHolder.INSTANCE.getClientErrorController().sendClientError(DraraTixErrorType.HYPRErrorTypeShouldNeverHappen, "THIS SHOULD NEVER BE CALLED! " + errorMessage, 5);
    }

    private static String buildThreadErrorMessage(final String threadName) {
        String methodName = null;
        String className = null;
        int lineNumber = -1;
        // Takes the fifth frame of the current stack for the method, class and line reported; with
        // four or fewer frames these stay null, null and -1, and the message still formats.
        final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements.length > 4) {
            final StackTraceElement element = elements[4];
            methodName = element.getMethodName();
            className = element.getClassName();
            lineNumber = element.getLineNumber();
        }
        return String.format("Method %s must called on the %s Thread. But was calling on the %s thread. Class: %s, line: %d",
                methodName, threadName, Thread.currentThread().getName(), className, lineNumber);
    }

    /**
     * Check program is NOT running on the main thread.
     * If not logs a client error to the server.
     */
    public static void assertRunningOnBackgroundThread() {
        // Reports only when the current looper is the main one; any other thread, with or without
        // a looper, passes.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            DependencyHolder.INSTANCE.getClientErrorController().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, buildThreadErrorMessage("Background Thread"), 5);
        }
    }

    /**
     * Check program is running on the Thread
     * If not logs a client error to the server.
     *
     * @param threadName - name of the expected thread
     */
    public static void assertRunningOnThreadName(final String threadName) {
        // Compares thread names exactly, so a renamed thread fails the check, and a null
        // threadName throws a NullPointerException here.
        if (!threadName.equals(Thread.currentThread().getName())) {
            final String msg = buildThreadErrorMessage(threadName);
            DependencyHolder.INSTANCE.getClientErrorController().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, msg, 5);
        }
    }

    /**
     * Returns total available internal memory/storage size in bytes.
     *
     * @return The available internal storage space in bytes
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableInternalMemorySpace() {
        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        final long blockSize = stat.getBlockSize();
        final long availableBlocks = stat.getAvailableBlocks();
        // Both values are longs before multiplying, so 1,000,000 free blocks of 4096 bytes give
        // 4,096,000,000 without the overflow an int product would hit.
        return availableBlocks * blockSize;
    }

    /**
     * Returns a string of the current date formatted "yyyy-MM-dd HH:mm:ss Z" in UTC
     *
     * @return date as a string
     */
    public static String getCurrentDateAsString() {
        // A new formatter is made on every call, so concurrent callers never share one; with the
        // zone set to UTC the Z field always prints +0000.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        final TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
        simpleDateFormat.setTimeZone(timeZoneUTC);
        return simpleDateFormat.format(new Date());
    }

    /**
     * Holds -1.0f until setTrackingProbability is first called, letting readers tell that no value
     * has been set yet.
     */
    private static float trackingProbability = -1.0f;

    public static float getTrackingProbability() {
        return trackingProbability;
    }

    public static void setTrackingProbability(final int p) {
        // Takes a percentage and stores a fraction: 25 becomes 0.25f, and values outside 0 to 100
        // pass through unchecked.
        trackingProbability = p / 100.0f;
    }

    public static boolean isMediaSupported(final String pathToMedia) {
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(pathToMedia);
            // prepare runs synchronously, so any exception from building, setting the source or
            // preparing counts as unsupported; the finally block releases the player on both
            // paths, including before the true return.
            mp.prepare();
        } catch (final Exception e) {
            return false;
        } finally {
            if (mp != null) {
                mp.release();
            }
        }

        return true;
    }

    public static String getActivityNetworkErrorMsg(final Context context) {
        // Picks the message from live connectivity, so the same failure reads differently
        // depending on whether the device is online at the moment of the call.
        if (!isNetworkAvailable(context)) {
            return "Sorry! Without a live internet connection, you cannot view this offer.";
        } else {
            return "There was an error displaying the offer.";
        }
    }

    public static boolean isNetworkAvailable(final Context context) {
        boolean isAvailable = false;

        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no default network exists, which falls through to
        // false.
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            isAvailable = true;
        }

        return isAvailable;
    }

    /**
     * Returns the request body read as a UTF-8 string.
     */
    public static String bodyToString(final RequestBody request) {
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            // Writes the whole body into an in-memory okio buffer before decoding it as UTF-8; an
            // IOException yields a fixed explanatory string instead of propagating.
            copy.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "bodyToString: Caught exception while reading the request body.";
        }
    }

    /**
     * Checks whether the current build version is unsupported.
     *
     * @return true if the build version is unsupported, false otherwise
     */
    public static boolean isBuildVersionUnsupported() {
        return android.os.Build.VERSION.SDK_INT < 21; // 21 = LOLLIPOP
    }

    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    public static int generateViewIdCompat() {
        for (; ; ) {
            // Compare-and-set loop: if another thread changes the counter between get and
            // compareAndSet, the attempt fails and retries with the fresh value, so each ID is
            // handed out once per pass through the range.
            final int result = viewIdCounter.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range
            // under that.
            int newValue = result + 1;
            // With the counter at 0x00FFFFFF that value is returned and the counter wraps to 1, so
            // returned IDs stay in 1..0x00FFFFFF and never reach 0.
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
            if (viewIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static boolean openUrlInNewActivity(final Activity activity, final String targetURI, final DraraTixBaseViewController baseViewController) {
        final Uri uri = Uri.parse(targetURI);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the activity start into its own task stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Returns false with no message when no matching app is found; the toast, log and
        // controller call below happen only when startActivity itself fails.
        if (Utils.isAnAppRegisteredForThisIntent(activity, intent)) {
            try {
                activity.startActivity(intent);
                return true;
            } catch (final ActivityNotFoundException e) {
                Toast.makeText(activity, "Could not find Activity to show.", Toast.LENGTH_SHORT).show();
                DraraTixLog.e("Could not start intent for: " + targetURI);
                // Passes true to have the controller drop the extra closable web view and resume
                // the offer after the failed launch.
                baseViewController.removeNewClosableWebViewAndResumeOffer(true);
            }
        }
        return false;
    }

    public static boolean isSupportedUriForBrowserActivity(final String scheme) {
        // Matches case-insensitively, so "HTTPS" counts the same as "https".
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme);
    }

    public static boolean isAnAppRegisteredForThisIntent(final Context context, final Intent intent) {
        final PackageManager pm = context.getPackageManager();
        // GET_RESOLVED_FILTER fills resolveInfo.filter, which the loop below reads; on Android M
        // and above MATCH_ALL widens the query beyond the default matches.
        int flags = PackageManager.GET_RESOLVED_FILTER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER;
        }
        final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, flags);
        for (final ResolveInfo resolveInfo : resolveInfoList) {
            final IntentFilter filter = resolveInfo.filter;
            final Iterator<String> schemeIterator = filter.schemesIterator();
            while (schemeIterator.hasNext()) {
                final String scheme = schemeIterator.next();
                // Only schemes outside http, https, about and javascript count as a match, and
                // then only when equal to the intent data's scheme; the intent must carry data or
                // getScheme fails on null.
                if (!isSupportedUriForBrowserActivity(scheme)) {
                    if (intent.getData().getScheme().equals(scheme)) {
                        return true;
                    }
                }
            }
            // If no scheme matched, a resolved filter whose authorities iterator is non-null also
            // yields true, ending the scan at the first such activity.
            if (filter.authoritiesIterator() != null) {
                return true;
            }
        }
        return false;
    }

    public static boolean bitMaskContainsFlag(final int field, final int mask) {
        // True when any bit overlaps: field 0b0110 with mask 0b0100 gives true, and a mask of 0
        // always gives false.
        int result = field & mask;
        return (result != 0);
    }

    /**
     * Returns the ActivityInfo screen orientation matching the current display rotation,
     * taking the natural orientation of the device into account.
     */
    @SuppressWarnings("WeakerAccess")
    public static int getCurrentScreenOrientation(final Activity activity) {
        final int orientation;

        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Works out the natural orientation: a taller-than-wide display at rotation 0 or 180, or a
        // wider-than-tall one at 90 or 270, means a portrait-natural device, as with a 1080x1920
        // phone at ROTATION_0 reporting PORTRAIT.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {

            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    DraraTixLog.e("Unknown screen orientation. Defaulting to " + "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // Reached by landscape-natural devices and by square displays, so a tablet rotated to
            // ROTATION_90 with height above width reports PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    DraraTixLog.e("Unknown screen orientation. Defaulting to " + "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * Checks whether a calendar app is available. A simple calendar insert intent is created and
     * the {@link PackageManager} checks the availability of the Activity.
     *
     * @param context the context
     * @return true if calendar is available; false otherwise.
     */
    public static boolean isCalendarAvailable(final Context context) {
        return Utils.isActivityAvailable(context, new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event"));
    }

    /**
     * Checks whether the device is able to add photos to the gallery, i.e. whether the
     * storage write permission has been granted.
     *
     * @param context the context
     * @return true if permissions have been granted; false otherwise.
     */
    public static boolean canAddPhotoToGallery(final Context context) {
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Checks whether runtime permission has been granted.
     *
     * @param context the context
     * @param permission the permission to check
     * @return true if permission has been granted; false otherwise.
     */
    public static boolean isPermissionGranted(@NonNull final Context context, @NonNull final String permission) {
        // ContextCompat handles the pre-Marshmallow case, where granted permissions come from
        // install time.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static List<String> getPermissionsListedInAndroidManifest(final Context context) throws PackageManager.NameNotFoundException {
        final List<String> permissions = new ArrayList<>();
        // Throws NameNotFoundException if the package lookup fails; a package declaring no
        // permissions gives a null array, which becomes an empty list.
        final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (packageInfo.requestedPermissions != null) {
            for (String p : packageInfo.requestedPermissions) {
                permissions.add(p);
            }
        }
        return permissions;
    }

    /**
     * Queries the provided intent and checks whether an activity exists or not.
     *
     * @param context the context
     * @param intent  the intent to query
     * @return true if an activity can handle the intent; false otherwise.
     */
    private static boolean isActivityAvailable(final Context context, final Intent intent) {
        try {
            final PackageManager pm = context.getPackageManager();
            // Flags 0 means only activities that match the intent as it stands are counted; a
            // NullPointerException from a missing package manager is swallowed and treated as
            // unavailable.
            final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            return !list.isEmpty();
        } catch (final NullPointerException e) {
        }
        return false;
    }

    /**
     * Replaces special characters that the sdk uses for file names with underscores.
     *
     * @param input the file name
     * @return null if the input is null; otherwise a sanitized file name.
     */
    @Nullable
    static String sanitizeFileName (final String input) {
        if (input == null) {
            return null;
        }
        final char[] chars = input.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            switch (chars[index]) {
                case '/':
                case ':':
                case '?':
                    // Each of the three characters becomes an underscore in place, so "a/b:c?d"
                    // becomes "a_b_c_d" with the length unchanged.
                    chars[index] = '_';
                    break;
                default:
                    break;
            }
        }
        return String.valueOf(chars);
    }

    public static String optString(JSONObject obj, String key) {
        String string = null;
        // isNull is true for a missing key and for JSON null, both giving null rather than the
        // text "null"; non-string values come back in their string form.
        if (!obj.isNull(key)) {
            string = obj.optString(key, null);
        }
        return string;
    }

    public static List<Integer> getIntList(JSONArray array) throws JSONException {
        List<Integer> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getInt throws JSONException for entries that are not numbers or numeric strings;
                // a null array gives an empty list.
                list.add(array.getInt(i));
            }
        }
        return list;
    }

    public static List<Integer> optIntList(JSONArray array, List<Integer> defaultRet) throws JSONException {
        if (array == null) {
            // A null array returns defaultRet itself, not a copy, and that may be null.
            return defaultRet;
        }
        List<Integer> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getInt(i));
            }
        }
        return list;
    }

    public static String getValidatedUrlString(JSONObject obj, String key, String def, boolean log) {
        String urlString = def;
        try {
            // get throws when the key is absent, which returns the default silently; a key mapped
            // to JSON null passes here and is handled by the empty check below.
            obj.get(key);
        } catch (JSONException e) {
            // The JSONObject doesn't have this key at all.  Don't do any logging or error sending.
            return def;
        }

        // If the key is present, but invalid, just log and send a warning to the backend.
        urlString =  Utils.optString(obj, key);

        // A present but null or empty value falls back to the default with only a debug log and no
        // client error.
        if (TextUtils.isEmpty(urlString)) {
            urlString = def;
            DraraTixLog.d("URL for " + key + " is null or empty");
        } else {
            URL url = null;
            final ClientErrorControllerIf clientError =
                    DependencyHolder.INSTANCE.getClientErrorController();
            try {
                url = new URL(urlString);
            } catch (IOException mue) {
                urlString = def;
                if (log) {
                    String errorMsg = "URL for " + key + " is invalid";
                    DraraTixLog.e(errorMsg);
                    if (clientError != null) {
                        clientError.sendClientError(DraraTixErrorType.HYPRErrorTypeJSONParsingFailure, errorMsg, 3);
                    }
                }
            }

            if (url != null) {
                try {
                    // A string can parse as a URL yet fail URI syntax, for instance over illegal
                    // characters, so both checks must pass before the value is kept.
                    url.toURI();
                } catch (URISyntaxException e) {
                    // URL is malformed
                    urlString = def;
                    if (log) {
                        String errorMsg = "URL for " + key + " contains invalid characters";
                        DraraTixLog.e(errorMsg);
                        if (clientError != null) {
                            clientError.sendClientError(DraraTixErrorType.HYPRErrorTypeJSONParsingFailure, errorMsg, 3);
                        }
                    }
                }
            }
        }
        return urlString;
    }

    public static boolean isValidUrl(final String urlToValidate) {
        if (TextUtils.isEmpty(urlToValidate)) {
            DraraTixLog.e("URL is null or empty");
            return false;
        }

        try {
            new URL(urlToValidate).toURI();

            // The URL is checked twice, once as given and once after percent-decoding in UTF-8,
            // and must parse as a URI both times to be valid.
            String decodedURL = URLDecoder.decode(urlToValidate, "UTF-8");
            new URL(decodedURL).toURI();

            return true;
        } catch (MalformedURLException e) {
            DraraTixLog.e(urlToValidate + " is an invalid url.");
            return false;
        } catch (URISyntaxException e) {
            DraraTixLog.e(urlToValidate + " contains invalid characters");
            return false;
        } catch (final UnsupportedEncodingException e) {
            DraraTixLog.e("UnsupportedEncodingException for url " + urlToValidate);
            return false;
        }
    }

    // abstracts away the API differences for formatting spanned text
    @NonNull
    public static Spanned getSpannedText(String spanText) {
        // From Android N the flag is required to choose paragraph separation, here a single line
        // break; older releases only offer the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(spanText, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
        } else {
            return Html.fromHtml(spanText);
        }
    }

    public static void galleryAddPic(Context context, String currentPhotoPath) {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
