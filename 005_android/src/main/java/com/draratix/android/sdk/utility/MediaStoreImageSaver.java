/*
 * Writes a bitmap as a JPEG into the shared Downloads collection. On API 29 and later,
 * handleBitmap saves directly through the MediaStore on the caller's thread and returns Unit. On
 * older devices it hands the work to a BitmapDownloadSaver run on the IO dispatcher. After a
 * MediaStore row is created, the file name is passed to the media scanner, whose callback only
 * logs the scanned path.
 */
package com.draratix.android.sdk.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.io.CloseableKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * A media store based image saver to support scoped storage.
 */
public final class MediaStoreImageSaver implements BitmapHandler {
    /**
     * Supplies the ContentResolver for the insert and is passed to the media scanner, so it must
     * be non-null before saveImageToDownloads runs.
     */
    public final Context context;

    /**
     * Required constructor to initialize an Android context
     *
     * @param context The Android context.
     */
    public MediaStoreImageSaver(Context context) {
        this.context = context;
    }

    /**
     * Saves the given bitmap with a given image name.
     *
     * @param imageName    The file name.
     * @param image        The bitmap to save.
     * @param continuation The coroutine continuation.
     */
    @Override
    public Object handleBitmap(String imageName, Bitmap image, StorePictureJob continuation) {
        // For API >= 29, can use MediaStore to avoid the usage of legacy storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Runs synchronously on the calling thread, so the caller's thread blocks for the
            // whole compress and write.
            saveImageToDownloads(imageName, image);
            return Unit.INSTANCE;
        } else {
            // The continuation object is handed to withContext, which suspends and returns its
            // marker or the block's result instead of Unit.
            return BuildersKt.withContext(Dispatchers.getIO(), new BitmapDownloadSaver(imageName, image, null), continuation);
        }
    }

    /**
     * Derives the MIME type from the name's extension, inserts a Downloads row, streams a JPEG
     * into it, then requests a media scan; IOExceptions escape unchecked.
     */
    public void saveImageToDownloads(String imageName, Bitmap image) {
        try {
            File imageFile = new File(imageName);
            ContentValues imageContents = new ContentValues();
            imageContents.put(MediaStore.Downloads.DISPLAY_NAME, imageName);
            // The File is used only to build a file URI for extension lookup and a path for the
            // scanner; "photo.png" yields extension "png", and the next line maps it to
            // "image/png".
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(imageFile).toString());
            // When no extension is found the MIME type stays null and is stored as null.
            String mimeType = extension == null ? null : (MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            imageContents.put(MediaStore.Downloads.MIME_TYPE, mimeType);
            imageContents.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

            ContentResolver resolver = context.getContentResolver();
            // A null result from insert means no row was created, so nothing is written and no
            // scan is requested.
            Uri imageSaveUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, imageContents);

            if (imageSaveUri != null) {
                OutputStream outputStream = resolver.openOutputStream(imageSaveUri);
                // If the stream cannot be opened, nothing is written, but the scan below still
                // runs because it sits outside this check.
                if (outputStream != null) {
                    Throwable failure = null;
                    try {
                        int maxImageQuality = 100;
                        image.compress(Bitmap.CompressFormat.JPEG, maxImageQuality, outputStream);
                        outputStream.flush();
                    } catch (Throwable e) {
                        failure = e;
                        throw e;
                    } finally {
                        // Closes the stream on both paths; when compress or flush failed, a
                        // failure from close is attached to that original exception instead of
                        // replacing it.
                        CloseableKt.closeFinally(outputStream, failure);
                    }
                }

                MediaScannerConnection.scanFile(
                        context,
                        new String[]{imageFile.toString()},
                        null,
                        MediaStoreImageSaver::onMediaScanned
                );
            }
        } catch (IOException e) {
            // The checked IOException is rethrown as is, without a throws clause, so callers
            // receive it undeclared.
            throw sneakyThrow(e);
        }
    }

    /**
     * The uri argument is ignored; only the path is logged.
     */
    public static void onMediaScanned(String path, Uri uri) {
        DraraTixLog.d("SaveImageManager", "Scanned media file: -> " + path);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The type parameter is inferred as RuntimeException at the call site and the cast is
        // erased, so the original throwable propagates unchanged; the return type only lets
        // callers write "throw".
        throw (T) throwable;
    }
}
