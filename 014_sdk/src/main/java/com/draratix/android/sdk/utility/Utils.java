/*
 * Gathers static helpers used across the SDK; the private constructor blocks instantiation, and
 * the only shared state is the static view-id counter and the tracking probability. The thread
 * checks compare the current Looper with the main one. On a mismatch they either throw on the main
 * thread or report a client error through the ApiHelper held by DependencyHolder, with a message
 * built from the caller's stack frame. Other groups cover stream and hash helpers, device, network
 * and permission queries, intent resolution for opening links, and JSON readers that parse URL
 * values as a URL and then as a URI before returning them.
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
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.activity.DraraTixBaseViewController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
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

public class Utils {

    /**
     * The constructor throws instead of just being private, so even a reflective call cannot
     * create an instance.
     */
    private Utils() {
        throw new AssertionError("No instances.");
    }

    /**
     * Copies all of the bytes in an InputStream in to a new file.
     * @param inputStream the stream to read data from
     * @param destinationFile the destination file to
     * @throws IOException if an I/O error occurs
     */
    public static void copyInputStreamToFile(InputStream inputStream, File destinationFile) throws IOException {
        // Reads 1024-byte chunks until read returns -1 at end of stream, and a zero-length read
        // also ends the loop. It then closes the file and the caller's input stream too.
        OutputStream out = new FileOutputStream(destinationFile);
        byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        out.close();
        inputStream.close();
    }

    /**
     * Holds the next id handed out by generateViewIdCompat; it starts at 1 and stays within
     * 1..0x00FFFFFF.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * Hashes the UTF-8 bytes of s and writes each of the 16 digest bytes as two lowercase hex
     * digits, giving 32 characters. Any exception, including one from a null s, is logged and
     * yields null.
     */
    public static String convertToMD5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte aMessageDigest : messageDigest) {
                // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and prints
                // "ff". Values under 16 get a leading zero, so 10 prints "0a" rather than "a" and
                // every byte stays two characters wide.
                int h = aMessageDigest & 0xFF;
                if (h < 16) hexString.append('0');
                hexString.append(Integer.toHexString(h));
            }
            return hexString.toString().toLowerCase();

        } catch (Exception e) {
            DraraTixLog.e("convertToMD5", e);
        }
        return null;
    }

    /**
     * Unlike the assert variants, this makes a wrong-thread call fail hard. Off the main thread it
     * posts a Runnable that throws IllegalStateException on the main looper, and the calling
     * thread carries on meanwhile.
     */
    public static void checkRunningOnMainThread() {
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            // The message is built here on the calling thread; inside the Runnable the recorded
            // stack frame and thread name would belong to the main thread.
            String errorMsg = buildThreadErrorMessage("Main");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException(errorMsg);
                }
            });
        }
    }

    /**
     * Off the main thread it reports an SDK internal error at level 5 and returns normally, so
     * execution continues either way.
     */
    public static void assertRunningOnMainThread() {
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            String errorMsg = buildThreadErrorMessage("Main");
            DependencyHolder.getInstance().getApiHelper().
                    sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, errorMsg,
                            5);
        }
    }

    /**
     * Always reports a should-never-happen client error that carries the given comment.
     */
    public static void assertThisShouldNeverBeCalled(String comment) {
        DependencyHolder.getInstance().getApiHelper()
                .sendClientError(DraraTixErrorType.HYPRErrorTypeShouldNeverHappen,
                        "THIS SHOULD NEVER BE CALLED! " + comment, 5);
    }

    /**
     * Takes the frame at index 4 (minimumStackDepth - 1) of the current thread's trace to name the
     * method, class and line. If the trace has 4 or fewer frames, the names stay null and the line
     * stays -1 in the message.
     */
    private static String buildThreadErrorMessage(String threadName) {
        String initialMethodName = null;
        String initialClassName = null;
        int initialLineNumber = -1;

        int minimumStackDepth = 5;

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length > minimumStackDepth - 1) {
            StackTraceElement lastElement = stack[minimumStackDepth - 1];
            initialMethodName = lastElement.getMethodName();
            initialClassName = lastElement.getClassName();
            initialLineNumber = lastElement.getLineNumber();
        }

        return String.format("Method %s must called on the %s Thread." +
                        " But was calling on the %s thread." + " Class: %s, line: %d",
                initialMethodName, threadName, Thread.currentThread().getName(),
                initialClassName, initialLineNumber);
    }

    /**
     * Mirrors assertRunningOnMainThread: it reports an internal error only when the current looper
     * is the main one.
     */
    public static void assertRunningOnBackgroundThread() {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            String errorMsg = buildThreadErrorMessage("Background Thread");
            DependencyHolder.getInstance().getApiHelper().
                    sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, errorMsg,
                            5);
        }
    }

    /**
     * Compares exact thread names, so a thread under any other name counts as wrong; threadName
     * must be non-null or equals throws.
     */
    public static void assertRunningOnThreadName(String threadName) {
        if (!threadName.equals(Thread.currentThread().getName())) {
            String errorMsg = buildThreadErrorMessage(threadName);
            DependencyHolder.getInstance().getApiHelper().
                    sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, errorMsg,
                            5);
        }
    }

    /**
     * Free bytes on the data partition are available blocks times block size. For example, 1000
     * blocks of 4096 bytes give 4,096,000, and both values are longs so the product is computed in
     * long arithmetic.
     */
    public static long getAvailableInternalMemorySpace() {
        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static String getCurrentDateAsString() {
        // A new formatter on every call keeps a SimpleDateFormat, which is not thread-safe, from
        // being shared; output is in UTC with a numeric zone of "+0000".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * -1 marks that no value has been set yet.
     */
    private static float trackingProbability = -1;

    public static float getTrackingProbability() {
        return trackingProbability;
    }

    public static void setTrackingProbability(int trackingProbability) {
        // Dividing by 100f turns the percent into a fraction without integer truncation. For
        // example, 25 gives 0.25, and 150 gives 1.5 because no clamping is done.
        Utils.trackingProbability = trackingProbability/100f;
    }

    /**
     * Counts a file as playable when MediaPlayer accepts it as data source and prepares it
     * synchronously. Any exception gives false, and the finally block releases the player on both
     * paths.
     */
    public static boolean isMediaSupported(String filePath) {
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(filePath);
            mp.prepare();
        } catch (Exception e) {
            return false;
        } finally {
            if (mp != null) {
                mp.release();
            }
        }
        return true;
    }

    /*
        This method will return a customer-facing error message.
     */
    public static String getActivityNetworkErrorMsg(Context fromContext) {
        String errorMsg;
        // The offline text is chosen only when no connected network is reported; otherwise the
        // generic display-error text is returned.
        if (!isNetworkAvailable(fromContext)) {
            // There's no network
            errorMsg = "Sorry! Without a live internet connection, you cannot view this offer.";
        } else {
            errorMsg = "There was an error displaying the offer.";
        }
        return errorMsg;
    }

    /**
     * A null active network or one that is not connected gives false; context must be non-null.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8 text; copy is the same body
     * object, not a duplicate. An IOException yields a fixed explanatory string rather than null.
     */
    public static String bodyToString(RequestBody body) {
        String bodyString;
        try {
            final RequestBody copy = body;
            final Buffer buffer = new Buffer();
            copy.writeTo(buffer);
            bodyString = buffer.readUtf8();
        } catch (IOException e) {
            bodyString = "bodyToString: Caught exception while reading the request body.";
        }
        return bodyString;
    }

    public static boolean isBuildVersionUnsupported() {
        // app requires api 19 (KitKat r4.4) or higher
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    // Thread-safe generator of view ids, usable on API levels without View.generateViewId.
    public static int generateViewIdCompat() {
        // The compare-and-set retries when another thread changed the counter between get and set,
        // so concurrent callers get distinct values until it wraps. The value before the increment
        // is returned, so the first id is 1.
        for (;;) {
            final int result = viewIdCounter.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (viewIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /*
     * Will try to open the url in a new activity if an app is registered to handle it.
     */
    public static boolean openUrlInNewActivity(final Activity hostActivity, String url, DraraTixBaseViewController viewController) {
        // Launches an ACTION_VIEW intent in a new task only when isAnAppRegisteredForThisIntent
        // accepts it; true is returned only after startActivity succeeds.
        Uri parsedUrl = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, parsedUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (isAnAppRegisteredForThisIntent(hostActivity, intent)) {
            try {
                hostActivity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(hostActivity, "Could not find Activity to show.", Toast.LENGTH_SHORT)
                        .show();
                DraraTixLog.e("Could not start intent for: " + url);
                viewController.removeNewClosableWebViewAndResumeOffer(true);
            }
        }
        return false;
    }

    public static boolean isSupportedUriForBrowserActivity(String scheme) {
        // Only http, https, about and javascript schemes are handled by the browser activity
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme);
    }

    /**
     * A matching activity counts if its filter declares a scheme outside http, https, about and
     * javascript that equals the intent's scheme, or if its filter declares any authority at all.
     */
    public static boolean isAnAppRegisteredForThisIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();

        // The resolved intent filters are needed to inspect schemes and authorities
        int matchFlags = PackageManager.GET_RESOLVED_FILTER;
        // MATCH_ALL turns off platform filtering of the query results on Android M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            matchFlags = PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER;
        }

        List<ResolveInfo> matchingActivities = packageManager.queryIntentActivities(intent, matchFlags);

        for (ResolveInfo resolveInfo : matchingActivities) {
            IntentFilter filter = resolveInfo.filter;

            Iterator<String> itr = filter.schemesIterator();
            while (itr.hasNext()) {
                String scheme = itr.next();
                // For example, a "market" intent matched by a filter declaring "market" returns
                // true, while a browser filter listing only http and https falls through.
                // intent.getData() must be non-null here.
                if (!isSupportedUriForBrowserActivity(scheme) &&
                        intent.getData().getScheme().equals(scheme)) {
                    return true;
                }
            }

            // authoritiesIterator is null only when the filter declares no authorities, so any
            // filter with a host rule counts, even for http links.
            if (filter.authoritiesIterator() != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when any bit of flag is set in bitMask; for example, 0b0110 with 0b0100 gives true, and
     * a flag of 0 always gives false.
     */
    public static boolean bitMaskContainsFlag(int bitMask, int flag) {
        return (bitMask & flag) != 0;
    }

    /**
     * Maps the display rotation to an ActivityInfo orientation constant and uses the pixel size to
     * tell which rotation counts as upright.
     */
    public static int getCurrentScreenOrientation(Activity activity) {
        int orientation;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The natural orientation differs between devices, so the rotation is combined
        // with the screen dimensions to determine the actual orientation.
        if ((((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180))
                && (height > width)) ||
                (((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270))
                        && (width > height))) {
            // This branch is for a portrait-natural display; for example, rotation 90 with
            // 1920x1080 pixels gives landscape.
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
                    DraraTixLog.e("Unknown screen orientation. Defaulting to portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // Here the display is landscape-natural, so the mapping shifts by one step: rotation 0
            // is landscape and rotation 90 is portrait. A square display also lands here.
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
                    DraraTixLog.e("Unknown screen orientation. Defaulting to landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }

    public static boolean isCalendarAvailable(Context context) {
        // True when any activity accepts ACTION_INSERT for the calendar event MIME type.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event");
        if (Utils.canResolveIntent(context, intent)) {
            return true;
        }

        return false;
    }

    public static boolean canAddPhotoToGallery(Context context) {
        // Only the runtime grant of WRITE_EXTERNAL_STORAGE is checked; no gallery app is looked
        // up.
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static List<String> getPermissionsListedInAndroidManifest(Context context) throws PackageManager.NameNotFoundException {
        List<String> permissions = new ArrayList<>();
        // Returns an empty list when the manifest requests nothing; NameNotFoundException from the
        // package lookup propagates to the caller.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            for (String s : info.requestedPermissions) {
                permissions.add(s);
            }
        }
        return permissions;
    }

    private static boolean canResolveIntent(Context context, Intent intent) {
        try {
            List<ResolveInfo> list = context.getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (!list.isEmpty()) {
                return true;
            }
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    static String sanitizeFileName(String input) {
        if (input == null) {
            return null;
        }
        // Maps only '/', ':' and '?' to '_', so "a/b:c?d" becomes "a_b_c_d"; other characters pass
        // unchanged and null stays null.
        return input.replace('/', '_').replace(':', '_').replace('?', '_');
    }

    public static String optString(JSONObject jsonObject, String key) {
        // isNull is true both for a missing key and for a JSON null, so both give Java null rather
        // than the text "null".
        if (jsonObject.isNull(key)) {
            return null;
        } else {
            return jsonObject.optString(key, null);
        }
    }

    public static List<Integer> getIntList(JSONArray jsonArray) throws JSONException {
        List<Integer> result = new ArrayList<>();
        // A null array gives an empty list; getInt throws JSONException for an element it cannot
        // read as an int.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonArray.getInt(i));
            }
        }
        return result;
    }

    public static List<Integer> optIntList(JSONArray jsonArray, List<Integer> defaultValue) throws JSONException {
        // Unlike getIntList, a null array returns defaultValue itself, which may also be null.
        if (jsonArray == null) {
            return defaultValue;
        } else {
            return Utils.getIntList(jsonArray);
        }
    }

    /**
     * Gets a value string and validates the url. Returns the defaultValue if null, empty, invalid
     * or if an error occurs
     */
    public static String getValidatedUrlString(JSONObject jsonObject, String key,
                                               String defaultValue, ApiHelper apiHelper) {
        // A missing key returns defaultValue silently, and a JSON null or empty string returns it
        // with a debug log. A string that fails URL or URI parsing returns it with an error log
        // and a JSON-parsing client error; defaultValue itself is never validated.
        try {
            jsonObject.get(key); // Ensure the key exists
        } catch (JSONException e) {
            // Use the default value is the field is missing.
            return defaultValue;
        }

        String urlStr = Utils.optString(jsonObject, key);

        // If the string is missing, we will default to the default url string
        if (TextUtils.isEmpty(urlStr)) {
            urlStr = defaultValue;
            DraraTixLog.d("URL for " + key + " is null or empty");
        } else {
            // Validate the string is a valid url
            URL url = null;
            try {
                // MalformedURLException is an IOException and is caught here; for example,
                // "example.com" without a scheme fails at this point.
                url = new URL(urlStr);
            } catch (IOException e) {
                urlStr = defaultValue;
                String errorMsg = "URL for " + key + " is invalid";
                DraraTixLog.e(errorMsg);
                apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeJSONParsingFailure,
                        errorMsg, Log.DEBUG);
            }

            if (url != null) {
                try {
                    url.toURI();
                } catch (URISyntaxException e) {
                    urlStr = defaultValue;
                    String errorMsg = "URL for " + key + " contains invalid characters";
                    DraraTixLog.e(errorMsg);
                    apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeJSONParsingFailure,
                            errorMsg, Log.DEBUG);
                }
            }
        }
        return urlStr;
    }

    /**
     * Before Android N this always returns false. After that, any declared activity whose
     * reflected resizeMode is 0 gives false, while a null activity array or a failed lookup or
     * reflection gives true.
     */
    public static boolean doesAppSupportMultiWindow(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Multiwindow was added in Android N
            return false;
        }
        try {
            ActivityInfo[] activityInfoArray = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_ACTIVITIES).activities;
            if (activityInfoArray == null) {
                return true;
            }

            // resizeMode is read using reflection; an unresizeable activity disables multiwindow support
            for (ActivityInfo activityInfo : activityInfoArray) {
                Field field = Class.forName("android.content.pm.ActivityInfo").getField("resizeMode");
                field.setAccessible(true);
                int resizeModeValue = field.getInt(activityInfo);
                // Only resizeMode 0 stops the loop; for example, a value of 1 lets the next
                // activity be checked.
                if (resizeModeValue != 2 && resizeModeValue == 0) {
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException | IllegalAccessException | NoSuchFieldException | ClassNotFoundException e) {
            return true;
        }
        return true;
    }

    public static boolean isValidUrl(String url) {
        // Runs three passes: URL syntax, URI characters, then the same two checks on the
        // percent-decoded string. Null or empty input returns false.
        if (TextUtils.isEmpty(url)) {
            DraraTixLog.e("URL is null or empty");
            return false;
        }

        try {
            // MalformedURLException will be thrown if URL is invalid
            URL urlObj = new URL(url);

            // URISyntaxException will be thrown if there are spaces or other
            // characters not allowed in the URL
            urlObj.toURI();

            // Decode and check if it is still valid, because encoded characters
            // do not throw any exception before decoding
            String encodedURL = URLDecoder.decode(url, "UTF-8");
            new URL(encodedURL).toURI();

            return true;
        } catch (MalformedURLException e) {
            DraraTixLog.e(url  + " is an invalid url.");
            return false;
        } catch (URISyntaxException e) {
            DraraTixLog.e(url + " contains invalid characters");
            return false;
        } catch (UnsupportedEncodingException e) {
            DraraTixLog.e("UnsupportedEncodingException for url " + url);
            return false;
        }
    }
}
