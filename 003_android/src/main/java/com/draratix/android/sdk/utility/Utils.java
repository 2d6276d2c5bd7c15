/*
 * Static helpers shared across the SDK. There are thread checks that either report an internal
 * client error through ApiHelper or throw later on the main thread. There are also MD5 hashing,
 * storage and network queries, and a UTC timestamp. Null-aware Parcel read and write pairs, which
 * must be used in matching order, are included too. The class also holds a tracking probability,
 * bitmap scaling and request-body dumping.
 */
package com.draratix.android.sdk.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.draratix.android.sdk.graphics.BitmapDrawables;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okio.Buffer;

public class Utils {
    /**
     * Stays at -1 until setTrackingProbability is called.
     */
    private static float trackingProbability = -1.0f;

    private Utils() {
        throw new AssertionError("No instances.");
    }

    /**
     * Returns lowercase hex of the MD5 of the UTF-8 bytes, or null if any exception occurs (for
     * example, null text).
     */
    public static String convertToMD5(String text) {
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(text.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder(2 * messageDigest.length);
            for (byte aMessageDigest : messageDigest) {
                int value = aMessageDigest & 0xFF;
                // Pads bytes below 0x10 so each byte gives two digits: 0x0A becomes "0a", and a
                // 16-byte digest becomes 32 characters.
                if (value < 0x10)
                    hexString.append('0');
                hexString.append(Integer.toHexString(value));
            }
            return hexString.toString().toLowerCase();
        } catch (Exception e) {
            DraraTixLog.e("convertToMD5", e);
        }

        return null;
    }

    /**
     * Off the main thread, the caller is not stopped; instead, an IllegalStateException is posted
     * to run and be thrown on the main thread.
     */
    public static void checkRunningOnMainThread() {
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            final String message = buildThreadErrorMessage("Main");

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException(message);
                }
            });
        }
    }

    /**
     * Only reports an SDK internal error with the logged messages when called off the main thread;
     * it does not throw, so the caller carries on.
     */
    public static void assertRunningOnMainThread() {
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            String message = buildThreadErrorMessage("Main");
            ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                    message,
                    DraraTixLog.getLoggedMessages());
        }
    }

    /**
     * Always sends an internal error report, prefixing the description with a fixed marker.
     */
    public static void assertThisShouldNeverBeCalled(String description) {
        String theAnswerToLifeTheUniverseAndEverything = "THIS SHOULD NEVER BE CALLED! " + description;
        ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                theAnswerToLifeTheUniverseAndEverything,
                DraraTixLog.getLoggedMessages());
    }

    private static String buildThreadErrorMessage(String requiredThreadName) {
        String method = null;
        String clazz = null;
        int line = -1;
        StackTraceElement[] elements;
        // Takes the frame four levels up from the stack-trace call; with fewer frames, method and
        // class stay null and line stays -1, which format as "null" and "-1".
        if ((elements = Thread.currentThread().getStackTrace()).length > 4) {
            StackTraceElement e = elements[4];
            method = e.getMethodName();
            clazz = e.getClassName();
            line = e.getLineNumber();
        }

        String currentThreadName = Thread.currentThread().getName();

        return String.format("Method %s must called on the %s Thread. But was calling on the %s thread. Class: %s, line: %d",
                method, requiredThreadName, currentThreadName, clazz, line);
    }

    /**
     * Reports, without throwing, when called on the main thread.
     */
    public static void assertRunningOnBackgroundThread() {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                    "Cannot call this method on the main thread.",
                    DraraTixLog.getLoggedMessages());
        }
    }

    /**
     * Compares by thread name, so any thread with the required name passes.
     */
    public static void assertRunningOnThreadName(String requiredThreadName) {
        String currentThreadName = Thread.currentThread().getName();
        if (!requiredThreadName.equals(currentThreadName)) {
            String errorMessage = buildThreadErrorMessage(requiredThreadName);
            ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                    errorMessage,
                    DraraTixLog.getLoggedMessages());
        }
    }

    public static long getAvailableInternalMemorySpace() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        // The product is in long, so a large disk does not overflow int: 4096 × 1,000,000 =
        // 4,096,000,000 bytes.
        return blockSize * availableBlocks;
    }

    /*returns the current date based on UTC timezone*/
    public static String getCurrentDateAsString() {
        // Locale.US fixes the digits and field names; with the UTC zone, Z prints "+0000".
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date currentDate = new Date();
        return dateFormatGmt.format(currentDate);
    }

    public static float getTrackingProbability() {
        return trackingProbability;
    }

    /**
     * Converts a percentage to a fraction: 25 becomes 0.25. The cast before dividing avoids
     * integer division, which would give 0.
     */
    public static void setTrackingProbability(int trackingProbability) {
        Utils.trackingProbability = ((float) trackingProbability) / 100;
    }

    public static boolean isMediaSupported(Context context, String mediaUrl) {
        boolean ret = true;
        try {
            // MediaPlayer.create returns null when it cannot prepare the source; release then
            // throws, and the catch reports false.
            MediaPlayer mp = MediaPlayer.create(context, Uri.parse(mediaUrl));
            mp.release();
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Writes an int flag, 0 for null or 1 for present, before the string; readStringFromParcel
     * must read it at the same position.
     */
    public static void writeStringToParcel(Parcel dest, String value) {
        if (value == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(value);
        }
    }

    public static String readStringFromParcel(Parcel parcel) {
        int val = parcel.readInt();
        // Any flag other than 1 gives null without reading a string.
        boolean isValid = val == 1;
        if (isValid) {
            return parcel.readString();
        }
        return null;
    }

    /**
     * Stores a boolean as a single byte, 1 or 0; the reader treats any nonzero byte as true.
     */
    public static void writeBooleanToParcel(Parcel dest, boolean value) {
        int booleanValue = value ? 1 : 0;
        dest.writeByte((byte) booleanValue);
    }

    public static boolean readBooleanFromParcel(Parcel parcel) {
        byte b = parcel.readByte();
        return b != 0;
    }

    /**
     * Writes an int presence flag, then the Parcelable when it is not null.
     */
    public static <T> void writeToParcel(Parcel dest, Parcelable parcel, int flags) {
        if (parcel == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeParcelable(parcel, flags);
        }
    }

    public static <T> T readFromParcel(Parcel parcel, Class<? extends T> type) {
        // Reads a single byte as the presence flag; only the value 1 leads to reading a
        // Parcelable, loaded with the type's class loader and cast to it.
        byte content = parcel.readByte();
        boolean isValid = content == 1;
        if (isValid) {
            T result = type.cast(parcel.readParcelable(type.getClassLoader()));
            return result;
        }

        return null;
    }

    public static boolean compareObjects(Object obj1, Object obj2) {
        // Null-safe equality: two nulls are equal, and a null never equals a non-null.
        return obj1 == obj2 || (obj1 != null && obj1.equals(obj2));
    }

    /**
     * Picks the user message by connectivity: a no-connection message when offline, otherwise a
     * generic display error.
     */
    public static String getActivityNetworkErrorMsg(Context context) {
        if (!Utils.isNetworkAvailable(context))
            return "Sorry! Without a live internet connection, you cannot view this offer.";
        else
            return "There was an error displaying the offer.";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Copies the body into an okio Buffer and reads it as UTF-8; on IOException it returns a fixed
     * message instead of throwing.
     */
    public static String bodyToString(final RequestBody body) {
        try {
            final Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "bodyToString: Caught exception while reading the request body.";
        }
    }

    public static boolean isBuildVersionUnsupported() {
        // True below API level 16.
        return Build.VERSION.SDK_INT < 16;
    }

    public static Bitmap getScaledBitmap(BitmapDrawables drawables, int desiredScreenHeightPercentage, Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Bitmap bitmap = drawables.getBitmap();
        // Multiplying before dividing keeps precision in int math: a screen height of 1920 at 25
        // gives 480.
        int imageHeightOnScreen = metrics.heightPixels * desiredScreenHeightPercentage / 100;
        // Keeps the aspect ratio: an 800×400 bitmap at height 480 becomes 960 wide.
        int imageWidthOnScreen = bitmap.getWidth() * imageHeightOnScreen / bitmap.getHeight();

        return Bitmap.createScaledBitmap(bitmap, imageWidthOnScreen, imageHeightOnScreen, false);
    }
}
