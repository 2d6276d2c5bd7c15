/*
 * Static helpers shared across the SDK. They cover thread checks that report misuse through the
 * API helper's client-error channel, file, hashing and asset I/O, network and permission queries,
 * display orientation and bitmap scaling, intent resolution and URL opening, and a lock-free
 * view-id generator. Two static fields hold shared state: the view-id counter and the tracking
 * probability, which stays -1 until setTrackingProbability is called. Some helpers build on
 * others: the thread checks share buildThreadErrorMessage, getActivityNetworkErrorMsg uses
 * isNetworkAvailable, canAddPhotoToGallery uses isPermissionGranted, and isCalendarAvailable uses
 * isIntentResolvable.
 */
package com.draratix.android.sdk.utility;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import com.draratix.android.sdk.graphics.BitmapDrawables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.RequestBody;

import okio.Buffer;

/**
 * Static helper class to provide functionality that spans multiple other classes
 */
public class Utils {

    /**
     * Holds the next id generateViewIdCompat will hand out; it starts at 1 and stays within
     * 1..0x00FFFFFF.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);
    /**
     * -1 marks "not set"; once set it holds a fraction, for example 0.25 for 25 percent.
     */
    private static float trackingProbability = -1F;

    /**
     * Thrown even if the constructor is reached by reflection, so the class can only be used
     * statically.
     */
    private Utils() {
        throw new AssertionError("No instances.");
    }

    /**
     * Helper function for writing files
     * @param inputStream Stream for copying to file
     * @param targetFile target file
     * @throws IOException
     */
    public static void copyInputStreamToFile(final InputStream inputStream, final File targetFile) throws IOException {

        final OutputStream out = new FileOutputStream(targetFile);
        final byte[] buf = new byte[1024];
        int len;

        // Copies in 1 KB chunks until read returns -1 at end of stream; both streams are closed on
        // success.
        while((len = inputStream.read(buf)) > 0){
            out.write(buf, 0, len);
        }
        out.close();
        inputStream.close();
    }

    /**
     * converts a string to its MD5 hash
     * 
     * @param rawString the string
     * @return the hashed string
     */
    public static String convertToMD5(String rawString) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hashBytes = md.digest(rawString.getBytes("UTF-8"));

            StringBuilder hexString = new StringBuilder(hashBytes.length * 2);
            for (byte hashByte : hashBytes) {
                // Masking with 0xFF turns the signed byte into 0..255, and values under 16 get a
                // leading zero, so each byte gives exactly two hex digits and the result is 32
                // characters. For example, byte -1 becomes 255, giving "ff", and byte 10 gives
                // "0a".
                int value = hashByte & 0xFF;
                if (value < 16) {
                    hexString.append('0');
                }
                hexString.append(Integer.toHexString(value));
            }
            return hexString.toString().toLowerCase();
        } catch (Exception e) {
            DraraTixLog.e("convertToMD5", e);
        }
        return null;
    }

    /**
     * throws an exception on the main thread if this is not running on the main thread
     */
    public static void checkRunningOnMainThread() {
        // Does not throw in the caller: the exception is posted to the main looper and thrown
        // there later. The caller's try blocks cannot catch it, and the calling code carries on.
        if(!Looper.getMainLooper().equals(Looper.myLooper())) {
            final String errorMessage = buildThreadErrorMessage("Main");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException(errorMessage);
                }
            });
        }
    }

    /**
     * reports an internal client error if this is not running on the main thread
     */
    public static void assertRunningOnMainThread() {
        // Unlike checkRunningOnMainThread this never throws; the wrong thread is only reported as
        // a warning-level internal client error.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            final String errorMessage = buildThreadErrorMessage("Main");
            DependencyHolder.getInstance()
                    .getApiHelper()
                    .sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, errorMessage, Log.WARN);
        }
    }

    /**
     * Reports the reason, prefixed with a fixed marker, as a warning-level internal client error
     * and returns normally.
     */
    public static void assertThisShouldNeverBeCalled(String reason) {
        reason = "THIS SHOULD NEVER BE CALLED! " + reason;
        DependencyHolder.getInstance()
                .getApiHelper()
                .sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, reason, Log.WARN);
    }

    private static String buildThreadErrorMessage(String expectedThreadName) {
        String callingMethod = null;
        String callingClass = null;
        int callingMethodLine = -1;

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Takes the fifth stack frame as the location to report. With five frames or fewer, the
        // method and class stay null and the line stays -1, which String.format prints as "null"
        // and -1.
        if (stackTrace.length > 4) {
            StackTraceElement methodLocation = stackTrace[4];
            callingMethod = methodLocation.getMethodName();
            callingClass = methodLocation.getClassName();
            callingMethodLine = methodLocation.getLineNumber();
        }

        return String.format("Method %s must called on the %s Thread. But was calling on the %s thread. " +
                        "Class: %s, line: %d",
                        callingMethod,
                        expectedThreadName,
                        Thread.currentThread().getName(),
                        callingClass,
                        callingMethodLine);
    }

    /**
     * reports an internal client error if this is running on the main thread
     */
    public static void assertRunningOnBackgroundThread() {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            final String errorMessage = buildThreadErrorMessage("Background Thread");
            DependencyHolder.getInstance()
                    .getApiHelper()
                    .sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, errorMessage, Log.WARN);
        }
    }

    /**
     * The name is compared exactly, case included, with the current thread's name; a null
     * threadName throws a NullPointerException.
     */
    public static void assertRunningOnThreadName(String threadName) {
        if (!threadName.equals(Thread.currentThread().getName())) {
            final String errorMessage = buildThreadErrorMessage(threadName);
            DependencyHolder.getInstance()
                    .getApiHelper()
                    .sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, errorMessage, Log.WARN);
        }
    }

    /**
     * @return available storage space on device in bytes
     */
    public static long getAvailableInternalMemorySpace() {
        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        final long blockSize = stat.getBlockSize();
        final long availableBlocks = stat.getAvailableBlocks();
        // Both values are longs, so the product of available blocks and block size does not
        // overflow int range on large storage.
        return availableBlocks * blockSize;
    }

    public static String getCurrentDateAsString() {
        // Formats the current time in UTC, so the zone field is always "+0000".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Get the tracking log event probability.
     * @return float the probability.
     */
    public static float getTrackingProbability() {
        return trackingProbability;
    }

    /**
     * Set the probability of triggering tracking events.
     *
     * @param trackingProbability integer of probability percentage between 0 to 100.
     */
    public static void setTrackingProbability(int trackingProbability) {
        // The int is cast to float before dividing, so 25 gives 0.25 rather than the 0 that
        // integer division would produce.
        Utils.trackingProbability = (float) trackingProbability / 100;
    }

    /**
     * Checks whether a MediaPlayer accepts the given media as its data source.
     *
     * @param mediaUrl Media to check.
     * @return Whether the media specified by mediaUrl could be set as data source.
     */
    public static boolean isMediaSupported(String mediaUrl) {
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            // Only the data source is set; the media is not prepared or decoded. Any exception,
            // including a null URL, returns false, and the player is released in finally on every
            // path.
            mp.setDataSource(mediaUrl);
            // No exception, meaning media is supported
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (null != mp) {
                mp.release();
            }
        }
    }

    public static String getActivityNetworkErrorMsg(Context context) {
        return isNetworkAvailable(context) ? "There was an error displaying the offer."
                : "Sorry! Without a live internet connection, you cannot view this offer.";
    }

    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when no network is active as well as when one is active but not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String bodyToString(final RequestBody request) {
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            copy.writeTo(buffer);
            // Serializes the body into an in-memory okio Buffer and reads it back as UTF-8; an
            // IOException gives a fixed message string instead of the body.
            return buffer.readUtf8();
        } catch (IOException ignored) {
        }
        return "bodyToString: Caught exception while reading the request body.";
    }

    /**
     * Verifies that the Android Build is at least API level 19
     *
     * @return boolean Whether sdk finds specified build version unsupported
     */
    public static boolean isBuildVersionUnsupported() {
        // 19 is the lowest API level accepted; anything below it is reported as unsupported.
        return Build.VERSION.SDK_INT < 19;
    }

    public static Bitmap getScaledBitmap(BitmapDrawables bitmapDrawables, int percentage, Activity activity){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Bitmap image = bitmapDrawables.getBitmap();

        // Height is the given percentage of the screen height and width keeps the image's aspect
        // ratio. With integer math, a 1920 px screen at 25 gives 480, and a 200x100 image then
        // gets width 200*480/100 = 960.
        int finalHeight = (metrics.heightPixels * percentage / 100);
        int finalWidth = (image.getWidth() * finalHeight / image.getHeight());

        return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, false);
    }

    /**
     * Generates a view id, usable where View.generateViewId() is not available
     */
    public static int generateViewIdCompat()
    {
        int current;
        int ret;
        // compareAndSet retries if another thread changed the counter meanwhile, so each caller
        // gets a distinct id. The pre-increment value is returned, and past 0x00FFFFFF the counter
        // wraps to 1: a counter of 0x00FFFFFF returns 0x00FFFFFF and stores 1.
        do {
            current = viewIdCounter.get();
            ret = current + 1;
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            if (ret > 0x00FFFFFF) ret = 1; //exclude 0
        } while (!viewIdCounter.compareAndSet(current, ret));
        return current;
    }

    public static boolean openUrlInNewActivity(Activity activity, String url) {
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Links on these hosts are handed to whatever app handles them, even over http or https.
        final String[] excludedHosts = new String[] {
                "market.android.com",
                "play.google.com",
                "www.youtube.com"
        };
        // If the link is a http/https/about url that is not in the exclusion list, return false
        if (isSupportedUriForBrowserActivity(uri.getScheme())
                && !Arrays.asList(excludedHosts).contains(uri.getHost())) {
            // A false result here means no activity was started because the link is an ordinary
            // web or about URL; false is also returned below when no activity can handle the
            // intent.
            return false;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DraraTixLog.v("Could not start intent for: " + url);
            return false;
        }
        return true;
    }

    public static boolean isSupportedUriForBrowserActivity(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme);
    }

    /**
     * True if any bit is shared. With several bits in flag, one match is enough: res 0b0101 with
     * flag 0b0110 gives true.
     */
    public static boolean bitMaskContainsFlag(int res, int flag) {
        return (res & flag) != 0;
    }

    /**
     * Finds the current orientation of the device.
     *
     * @param activity Activity which window manager will find the current orientation from.
     * @return The current orientation.
     */
    public static int getCurrentScreenOrientation(Activity activity) {
        int orientation;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        //Check the dimensions of the device and current rotation to determine the orientation of the device
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The rotation and screen shape together show the device's natural orientation. Rotation 0
        // or 180 with a tall screen, or 90 or 270 with a wide one, means a natural-portrait
        // device, and the rotation maps directly.
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                height > width ||
                (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                        width > height) {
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
            // Reached for natural-landscape devices and for square screens, where neither
            // dimension is larger. Here the mapping is shifted, so rotation 90 on such a device
            // gives portrait.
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

    public static String getStringFromAssets(Context context, String file) throws Exception{
        BufferedReader in = new BufferedReader(
                new InputStreamReader(context.getAssets().open(file),"UTF-8"));
        StringBuilder buf = new StringBuilder();
        String str;
        while ((str=in.readLine()) != null) {
            // Each line is followed by "\n", so line endings become "\n" and the result always
            // ends with one, even if the file did not; an empty file gives "".
            buf.append(str).append("\n");
        }
        in.close();
        return buf.toString();
    }

    /**
     * The calendar counts as available when at least one activity accepts an insert intent of the
     * calendar-event item type.
     */
    public static boolean isCalendarAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
        return isIntentResolvable(context, intent);
    }

    /**
     * Only the runtime grant of external-storage write permission is checked; no storage state is
     * inspected.
     */
    public static boolean canAddPhotoToGallery(Context context) {
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static List<String> getPermissionsListedInAndroidManifest(Context context) throws PackageManager.NameNotFoundException {
        List<String> permissionsFromManifest = new ArrayList<>();

        PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        // requestedPermissions is null when the manifest requests none, which gives an empty list.
        if (packageinfo.requestedPermissions != null) {
            for (String permission : packageinfo.requestedPermissions) {
                permissionsFromManifest.add(permission);
            }
        }
        return permissionsFromManifest;
    }

    private static boolean isIntentResolvable(Context context, Intent intent) {
        try {
            return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        } catch (NullPointerException e) {
            return false;
        }
    }
}
