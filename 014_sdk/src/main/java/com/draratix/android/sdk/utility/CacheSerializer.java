package com.draratix.android.sdk.utility;

import android.content.Context;

import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.OfferCacheEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class takes care of the Serialization tasks
 * necessary for handling the persistence of
 * cache journals on disk.
 */
public class CacheSerializer<T> {

    public static final String DRARATIX_VAST_CACHE_NAME = "draratix_cache_journal_internal_vast";
    public static final String DRARATIX_ASSET_CACHE_NAME = "draratix_cache_journal_internal_asset";

    private final Context context;
    private final String journalName;
    private final Class<T> entryClass;

    public CacheSerializer(Class<T> cacheEntityObject, Context context, String journalName) {
        Utils.assertRunningOnMainThread();
        this.context = context;
        this.journalName = journalName;
        this.entryClass = cacheEntityObject;
    }

    /**
     * Writes a file to the internal storage folder.
     * @param cacheJournalJson A JSON format string of the journal.
     * @throws IOException If it fails to write to the file.
     */
    public void writeCacheJournalToInternalStorage(String cacheJournalJson) throws IOException {
        // Every disk method asserts the "draratix_disk_io_thread" thread, so all journal reads and
        // writes stay on that one thread.
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        Writer outputStreamWriter = null;
        try {
            // MODE_PRIVATE truncates any existing journal, so each call replaces the whole file
            // rather than appending to it.
            FileOutputStream fileOutputStream = context.openFileOutput(journalName, Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(cacheJournalJson);
        } finally {
            if (outputStreamWriter != null) {
                // Closing the writer also closes the file stream and flushes buffered text; if it
                // is skipped the file can end up partly written.
                outputStreamWriter.close();
            }
        }
    }

    /**
     * Gets the value of the cache journal current on disk.
     * @param context The Context associated with the application.
     * @return Returns a JSONObject containing the current journal if it exists,
     * an empty JSONObject if the previous version could not be found.
     * @throws IOException If it fails to load the File from disk.
     * @throws JSONException If it fails to parse the journal from a JSON
     * string to a valid JSONObject.
     */
    public JSONObject loadCacheJournalFromDisk(Context context) throws IOException, JSONException {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        // Starts as an empty object so that a missing journal file yields {} rather than an
        // exception.
        JSONObject loadedJournal = new JSONObject();
        BufferedReader bufferedReader = null;
        try {
            FileInputStream fileInputStream = context.openFileInput(journalName);
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            // A file that exists but does not hold valid JSON still throws JSONException to the
            // caller; only a missing file is handled here.
            loadedJournal = parseJournal(bufferedReader);
        } catch (FileNotFoundException e) {
            DraraTixLog.d("File not found while attempting to load cache journal.");
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
        return loadedJournal;
    }

    /**
     * Populates a LinkedHashMap for our offer cache journal from
     * the JSONObject object.
     * @param jsonCacheJournal A JSONObject of a previous offer cache
     *                         journal construct.
     * @return A LinkedHashMap object meant to represent the offer cache journal that
     * exists on disk.
     * @throws JSONException If there is an error while mapping the JSONObject
     * containing the journal to a LinkedHashMap
     */
    public LinkedHashMap<String, OfferCacheEntity> populateOfferCacheJournal(JSONObject jsonCacheJournal) throws JSONException {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        LinkedHashMap<String, OfferCacheEntity> cacheMap;
        cacheMap = new LinkedHashMap<>();

        // Each value is a JSON string that is parsed again into an entity, and a key whose value
        // is not a string makes getString throw. The map keeps the order in which the JSON keys
        // are iterated.
        Iterator<String> keys = jsonCacheJournal.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            OfferCacheEntity cacheEntity = OfferCacheEntity.fromJson(jsonCacheJournal.getString(key));
            cacheMap.put(key, cacheEntity);
        }

        return cacheMap;
    }

    /**
     * Populates a LinkedHashMap for our assets cache journal from
     * the JSONObject object.
     * @param jsonCacheJournal A JSONObject of a previous asset cache
     *                         journal construct.
     * @return A LinkedHashMap object meant to represent the asset cache journal that
     * exists on disk.
     * @throws JSONException If there is an error while mapping the JSONObject
     * containing the journal to a LinkedHashMap
     */
    public LinkedHashMap<String, AssetCacheEntity> populateAssetCacheJournal(JSONObject jsonCacheJournal) throws JSONException {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        LinkedHashMap<String, AssetCacheEntity> cacheMap;
        cacheMap = new LinkedHashMap<>();

        // Same layout as the offer journal: each key maps to a JSON string that is parsed into an
        // AssetCacheEntity.
        Iterator<String> keys = jsonCacheJournal.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            AssetCacheEntity cacheEntity = AssetCacheEntity.fromJson(jsonCacheJournal.getString(key));
            cacheMap.put(key, cacheEntity);
        }

        return cacheMap;
    }

    /**
     * Removes the cache file from the disk based on the
     * given name provided via the constructor.
     * @return A boolean indicating whether or not the
     * cache file was successfully deleted.
     */
    public boolean deleteCacheFile() {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        // openFileOutput and openFileInput use getFilesDir(), so this File is the same journal
        // those methods read and write.
        File cacheDirectory = context.getFilesDir();
        File file = new File(cacheDirectory, journalName);
        // Returns false when the file was never written, as well as when deletion fails.
        return file.delete();
    }

    /**
     * Parses a BufferedReader to a string representation containing a
     * JSONObject to eventually be placed in a LinkedHashMap for representing the
     * cache journal.
     * @param bufferedReader The BufferedReader containing the JSON representation
     *                       from disk.
     * @return A JSONObject containing the journal information.
     * @throws IOException If it fails to read from the BufferedReader.
     * @throws JSONException If it fails to create a new JSONObject from the
     * data found in the BufferedReader.
     */
    private static JSONObject parseJournal(BufferedReader bufferedReader) throws IOException, JSONException {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        // readLine drops line breaks; this only alters content inside JSON strings, because breaks
        // between tokens carry no meaning.
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        return new JSONObject(stringBuilder.toString());
    }
}
