package com.draratix.android.sdk.utility;

import android.content.Context;

/**
 * The continuation lets implementations suspend while saving.
 */
public interface FileSaver {
    Object saveFile(Context context, String imagePath, StorePictureJob continuation);
}
