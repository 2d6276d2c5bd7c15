package com.draratix.android.sdk.utility;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads and writes one JSON journal file in app-private storage and turns it into a typed map; the
 * disk methods must run on the thread named draratix_disk_io_thread.
 */
public class CacheSerializer<T> {

       public static final String DRARATIX_VAST_CACHE_NAME = "draratix_cache_journal_internal_vast";

       public static final String DRARATIX_ASSET_CACHE_NAME = "draratix_cache_journal_internal_asset";

       private final Context context;

       private final String fileName;

       private final Class<T> type;

       public CacheSerializer(Class<T> type, Context context, String fileName) {
              Utils.assertRunningOnMainThread();
              this.context = context;
              this.fileName = fileName;
              this.type = type;
       }

       /**
        * Writes the cache journal serialized in a String to internal storage
        *
        * @param cacheJournalWrapper - cache journal serialized as a string
        * @throws IOException - if the serialized string can't be written
        */
       public void writeCacheJournalToInternalStorage(String cacheJournalWrapper) throws IOException {
              Utils.assertRunningOnThreadName("draratix_disk_io_thread");
              Writer outputStreamWriter = null;
              try {
                     // MODE_PRIVATE replaces the whole file, so each call writes the full journal,
                     // not an append.
                     FileOutputStream cacheJournalWrapperWriter = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                     outputStreamWriter = new OutputStreamWriter(cacheJournalWrapperWriter);
                     outputStreamWriter.write(cacheJournalWrapper);
              } finally {
                     //Close the output stream, where running in finally in case an IOException is thrown when trying to write.
                     if (outputStreamWriter != null) {
                            outputStreamWriter.close();
                     }
              }
       }

       /**
        * Loads a saved cache journal from internal storage, then deserializes it for use later. on restart.
        *
        * @throws IOException   - if the CacheJournal file can't be loaded
        * @throws JSONException - if the CacheJournal file is malformed, or additionally, if any file's JSON is malformed inside.
        */
       public JSONObject loadCacheJournalFromDisk(Context context) throws IOException, JSONException {
              Utils.assertRunningOnThreadName("draratix_disk_io_thread");
              // If the file does not exist the empty object is returned, so a first run looks the
              // same as an empty journal.
              JSONObject cacheJournalJSONObject = new JSONObject();
              BufferedReader reader = null;
              try {
                     FileInputStream fis = context.openFileInput(fileName);
                     reader = new BufferedReader(new InputStreamReader(fis));

                     // A file that parses but whose top value is not an object makes readJournal
                     // throw ClassCastException, not JSONException.
                     cacheJournalJSONObject = readJournal(reader);
              } catch (FileNotFoundException e) {
                     DraraTixLog.d("File not found while attempting to load cache journal.");
              } finally {
                     if (reader != null) {
                            reader.close();
                     }
              }

              return cacheJournalJSONObject;
       }

       /**
        * Takes a populated CacheJournal JSONObject and creates a cache object to be appended to with cached items from build
        * Must be called after loadCacheJournalFromDisk or an empty CacheJournal will replace the one on disk after caching
        *
        * @throws JSONException - if the CacheJournal json is malformed
        */
       public LinkedHashMap<String, T> populateCacheJournal(JSONObject cacheJournalJSONObject) throws JSONException {
              Utils.assertRunningOnThreadName("draratix_disk_io_thread");
              // populate cache map
              ParameterizedType linkedHashMap = new ParameterizedType() {
                     @Override
                     public Type[] getActualTypeArguments() {
                            return new Type[]{String.class, type};
                     }

                     @Override
                     public Type getOwnerType() {
                            return null;
                     }

                     @Override
                     public Type getRawType() {
                            return LinkedHashMap.class;
                     }
              };

              // The JSONObject is turned back into text so Gson can parse it; LinkedHashMap keeps
              // the key order Gson reads.
              return new Gson().fromJson(cacheJournalJSONObject.toString(), linkedHashMap);
       }

       /**
        * Deletes the journal file on disk
        */
       public boolean deleteCacheFile() {
              Utils.assertRunningOnThreadName("draratix_disk_io_thread");
              File filesDir = context.getFilesDir();
              File cacheJournalFile = new File(filesDir, fileName);
              // Returns false when the file was never written or could not be removed.
              return cacheJournalFile.delete();
       }

       private static JSONObject readJournal(BufferedReader reader) throws IOException, JSONException {
              Utils.assertRunningOnThreadName("draratix_disk_io_thread");
              StringBuilder sb = new StringBuilder();
              String line;
              // readLine drops line breaks; this is harmless for JSON, where newlines only
              // separate tokens.
              while ((line = reader.readLine()) != null) {
                     sb.append(line);
              }
              return (JSONObject) new JSONTokener(sb.toString()).nextValue();
       }
}
