package com.draratix.android.sdk.utility;

import android.content.Context;

import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.OfferCacheEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes the data to rebuild the state of the cache.
 * @param <T> the type of Entity being serialized.
 */
public class CacheSerializer<T> {
    private final Class<T> type;
    private final Context context;
    private final String fileName;

    /**
     * File names inside the app's private files directory; each journal type has its own file.
     */
    public static final String DRARATIX_ASSET_CACHE_NAME = "draratix_cache_journal_internal_asset";
    public static final String DRARATIX_VAST_CACHE_NAME  = "draratix_cache_journal_internal_vast";

    /**
     * Constructs a CacheSerializer.
     * @param type
     * @param context
     * @param fileName the name of the file in which the cache journal will be stored
     */
    public CacheSerializer(Class<T> type, Context context, String fileName) {

        // Only construction is bound to the main thread; every file operation below must run on
        // the disk I/O thread.
        Utils.assertRunningOnMainThread();

        this.context = context;
        this.fileName = fileName;
        this.type = type;
    }

    /**
     * Writes the Cache Journal to internal storage.
     * @param json JSON String representing the current state of the cache as well
     *             as any additional information.
     * @throws IOException if writing the JSON to storage fails
     */
    public void writeCacheJournalToInternalStorage(String json) throws IOException {

        // Fails unless called on the thread named "draratix_disk_io_thread", which keeps all journal
        // file access on a single thread.
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");

        Writer writer = null;
        try {
            // Create or overwrite the file.
            writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            writer.write(json);
        } finally {
            if (writer != null) {
                // Closing flushes the writer, so an IOException may come from here as well as from
                // write.
                writer.close();
            }
        }
    }

    /**
     * Loads the cache journal from internal storage.
     * @param context a valid Context used for reading in the file
     * @return the decoded JSONObject or empty one if the file doesn't exist
     * @throws IOException if reading the file fails
     * @throws JSONException if decoding the string fails
     */
    public JSONObject loadCacheJournalFromDisk(Context context) throws IOException, JSONException {

        // This uses the context passed in, not the one given to the constructor.
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        JSONObject journalJSON = new JSONObject();

        BufferedReader reader = null;

        try {
            // Read the stored journal into a String
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));
            // On a parse error the exception propagates; only a missing file falls back to the
            // empty object.
            journalJSON = parseJournal(reader);
        } catch (FileNotFoundException e) {
            // A journal that was never written is not an error: the caller gets an empty
            // JSONObject.
            DraraTixLog.d("File not found while attempting to load cache journal.");
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return journalJSON;
    }

    /**
     * Repopulates the Offer Cache Journal in memory from the cached file stored on disk.
     * @param journalJSON the file that contains the current state of the offer Cache Journal
     * @throws JSONException if decoding the string fails
     */
    public LinkedHashMap<String, OfferCacheEntity> populateOfferCacheJournal(JSONObject journalJSON)
            throws JSONException {

        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        String offerCacheEntityString = null;
        OfferCacheEntity offerCacheEntity = null;
        LinkedHashMap<String, OfferCacheEntity> cache = new LinkedHashMap<>();

        // Entries go into a LinkedHashMap in the order the JSON keys are iterated.
        Iterator<String> keys = journalJSON.keys();
        String key;

        while (keys.hasNext()) {
            key = keys.next();
            // Each value must be a JSON-encoded string; a value of any other kind makes getString
            // throw.
            offerCacheEntityString = journalJSON.getString(key);
            offerCacheEntity = OfferCacheEntity.fromJson(offerCacheEntityString);
            cache.put(key, offerCacheEntity);
        }
        return cache;
    }

    /**
     * Repopulates the Asset Cache Journal in memory from the cache file stored on disk.
     * @param journalJSON the file that contains the current state of the asset Cache Journal
     * @throws JSONException if decoding the string fails
     */
    public LinkedHashMap<String, AssetCacheEntity> populateAssetCacheJournal(JSONObject journalJSON)
            throws JSONException {

        Utils.assertRunningOnThreadName("draratix_disk_io_thread");

        String assetCacheEntityString;
        AssetCacheEntity assetCacheEntity;
        LinkedHashMap<String, AssetCacheEntity> assetCacheMap = new LinkedHashMap<>();

        Iterator<String> keys = journalJSON.keys();
        String key;

        while (keys.hasNext()) {
            key = keys.next();
            assetCacheEntityString = journalJSON.getString(key);
            assetCacheEntity = AssetCacheEntity.fromJson(assetCacheEntityString);
            assetCacheMap.put(key, assetCacheEntity);
        }

        return assetCacheMap;
    }

    /**
     * Deletes the file containing the cache journal.  This gives us a truly "clean slate".
     * @return true if the file was successfully deleted, false otherwise
     */
    public boolean deleteCacheFile() {

        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        // Builds the same path that openFileOutput writes to, so the journal file itself is
        // deleted.
        File filesDirectory = context.getFilesDir();
        File file = new File(filesDirectory, fileName);
        // Also returns false when the file did not exist.
        return file.delete();
    }

    private static JSONObject parseJournal(BufferedReader reader) throws IOException, JSONException {

        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        JSONObject journalJSON;

        StringBuilder builder = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            // Line breaks are dropped; JSON needs none outside strings, so parsing still works.
            builder.append(line);
        }

        journalJSON = new JSONObject(builder.toString());
        return journalJSON;
    }
}
