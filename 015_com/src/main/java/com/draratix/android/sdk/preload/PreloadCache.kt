/*
 * Keeps the preload cache state: ad records and asset records live in two concurrent in-memory
 * maps, which are mirrored to two JSON journal files, and media data is written through a
 * PreloadFileCache. start() must run first, on the main thread. It trims the disk cache, loads
 * both journals on the IO context, replaces the maps with their contents and then deletes stale
 * files. Asset records are keyed by KeyHasher.hash of their URL, while ad records are keyed by the
 * ID given to putPreloadedAd. Work this class runs on its own context is a child of supervisorJob,
 * so preload(null) can cancel it all together.
 */
package com.draratix.android.sdk.preload

import android.content.Context

import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.api.data.AdRecord
import com.draratix.android.sdk.api.data.AssetRecord
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.utility.CacheJournalStore
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.FileCacheJournalStore
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.SdkCoroutineScope

import java.security.MessageDigest
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

/**
 * CoroutineScope is delegated to the given scope with its Job replaced by supervisorJob and its
 * dispatcher by Dispatchers.IO, so withContext(coroutineContext) here moves work to IO under
 * supervisorJob, and one failing child does not cancel its siblings. The two journal stores
 * default to separate files, one for ad records and one for asset records.
 */
internal class PreloadCache(
    private val clientErrorController: ClientErrorController,
    private val appContext: Context,
    private val networkController: NetworkController,
    private val diskLruCacheHelper: PreloadFileCache = DiskCache(appContext),
    private val adCacheSerializer: CacheJournalStore = FileCacheJournalStore("draratix_cache_journal_internal_vast", clientErrorController),
    private val assetCacheSerializer: CacheJournalStore = FileCacheJournalStore("draratix_cache_journal_internal_asset", clientErrorController),
    scope: CoroutineScope,
    private val assert: ThreadAssert,
    private val supervisorJob: Job = SupervisorJob(),
) : PreloadManager, CoroutineScope by scope + scope.newCoroutineContext(supervisorJob + Dispatchers.IO) {

    // Cache keys are the hex-encoded MD5 digest of the asset URL
    companion object KeyHasher {
        /**
         * Produces the 32-character lowercase hex form of the MD5 of the URL's UTF-8 bytes; each
         * digest byte becomes two digits, so a byte of -1 prints as ff and a byte of 10 as 0a. The
         * same URL always yields the same key, which is how asset records are found again.
         */
        fun hash(url: String): String {
            val bytes = MessageDigest.getInstance("MD5").digest(url.toByteArray())
            return bytes.joinToString(separator = "") { byte -> "%02x".format(byte) }
        }
    }

    /**
     * Used by getPreloadedAdPath to fetch ad data when the disk cache has no path for it.
     */
    private val preloadDownloader = SdkCoroutineScope(appContext, clientErrorController, networkController, diskLruCacheHelper, scope)
    private var listener: PreloadTask? = null

    /**
     * Serialises the disk-cache edits made by savePreloadedAdFile, so only one of them is open at
     * a time.
     */
    private val mutex = Mutex()
    /**
     * Jobs looked up by ad ID, which preload(adId) cancels.
     */
    private val downloadJobs: MutableMap<String, Job> = ConcurrentHashMap()
    /**
     * Ad records keyed by the ID passed to putPreloadedAd; they are read on the main thread and
     * cleared or written from IO contexts, hence the concurrent map.
     */
    private val adCacheMap: ConcurrentMap<String, AdRecord> = ConcurrentHashMap()
    /**
     * Asset records keyed by KeyHasher.hash of the asset URL and mirrored to the asset journal.
     */
    private val assetCacheMap: ConcurrentMap<String, AssetRecord> = ConcurrentHashMap()

    override fun setPreloadCallback(preloadListener: PreloadTask?) {
        listener = preloadListener
    }

    override suspend fun start() {
        diskLruCacheHelper.trimCache()

        // Both journals load on the class's IO context, after which execution resumes on the
        // caller's dispatcher; the assertion below requires that to be the main thread.
        val adCacheJournal = withContext(coroutineContext) { loadAdCacheJournal() }
        val assetCacheJournal = withContext(coroutineContext) { loadAssetCacheJournal() }

        assert.runningOnMainThread()
        DraraTixLog.d("setCacheStateToMemory")
        // Each map is cleared before putAll, so entries missing from the journal do not survive
        // from an earlier start.
        adCacheMap.clear()
        adCacheMap.putAll(adCacheJournal)
        assetCacheMap.clear()
        assetCacheMap.putAll(assetCacheJournal)

        // Stale files are deleted only after the maps hold the journal contents.
        withContext(Dispatchers.IO) {
            deleteStaleCacheFiles()
        }
    }

    override fun getAllPreloadedAds(): Map<String, AdRecord> {
        assert.runningOnMainThread()
        // Returns a read-only live view of the concurrent map, not a copy, so later puts and
        // clears show through it.
        return Collections.unmodifiableMap(adCacheMap)
    }

    /**
     * An ad counts as preloaded only when it has a media asset URL and the asset record for that
     * URL has assetComplete set; an ad with no URL maps to false. Because it calls
     * getAllPreloadedAds, it carries the same main-thread assertion.
     */
    override suspend fun getPreloadStatuses(): Map<String, Boolean> {
        val adCacheMap = getAllPreloadedAds()
        return adCacheMap
            .mapValues { adCache ->
                adCache.value.mediaAssetUrl?.let { url ->
                    loadPreloadedAd(url)
                }?.assetComplete == true
            }
    }

    /**
     * Clears the cached asset first, then drops its record and rewrites the asset journal, all on
     * the class's IO context.
     */
    suspend fun removeAsset(asset: AssetRecord) {
        withContext(coroutineContext) {
            clearPreloadedAd(asset.assetUrl)
            assetCacheMap.remove(KeyHasher.hash(asset.assetUrl))
            saveAssetCacheJournal()
        }
    }

    override fun getPreloadedAdInfo(adId: String): AssetRecord? {
        // A linear scan for the first asset whose preloadedOffers contains adId. With several
        // matches, which one is returned follows the map's unspecified iteration order; null when
        // none match.
        return assetCacheMap.values.find { assetRecord ->
            assetRecord.preloadedOffers.contains(adId)
        }
    }

    override suspend fun loadPreloadedAd(location: String): AssetRecord {
        // A missing record yields a fresh AssetRecord for the location that is not added to the
        // map, so changes to it are not persisted unless the caller stores it.
        return assetCacheMap[KeyHasher.hash(location)] ?: AssetRecord(location)
    }

    override suspend fun savePreloadedAdFile(location: String, mediaData: String) {
        coroutineScope {
            mutex.withLock {
                withContext(Dispatchers.IO) {
                    diskLruCacheHelper.run {
                        val suffix = getFileNameSuffixFromLocation(location)
                        // If startEditing returns null, the write is skipped silently and nothing
                        // is committed.
                        val editor = startEditing(suffix) ?: return@withContext
                        editor.writeObject(mediaData)
                        editor.commitObject()
                    }
                }
            }
        }
    }

    /**
     * Only an existing record is touched: it is marked incomplete and the journal is saved, while
     * its offers and any file on disk stay. Unknown locations are ignored.
     */
    override suspend fun deletePreloadedAd(location: String) {
        assetCacheMap[KeyHasher.hash(location)]?.apply {
            assetComplete = false
            saveAssetCacheJournal()
        }
    }

    /**
     * Wipes the cache state. It calls preload(), empties both maps, writes the emptied journals,
     * deletes both journal files and returns diskLruCacheHelper.hasSpace().
     */
    override suspend fun hasPreloadedAds(): Boolean {
        return withContext(Dispatchers.IO) {
            DraraTixLog.d("clearCache")
            preload()

            adCacheMap.clear()
            assetCacheMap.clear()

            saveAdCacheJournal()
            saveAssetCacheJournal()

            val result = diskLruCacheHelper.hasSpace()
            // A failed delete is only logged and does not change the returned result.
            if (!adCacheSerializer.delete(appContext)) {
                DraraTixLog.e("Error deleting file in internal storage")
            }

            if (!assetCacheSerializer.delete(appContext)) {
                DraraTixLog.e("Error deleting file in internal storage")
            }

            return@withContext result
        }
    }

    private suspend fun saveAdCacheJournal() = withContext(coroutineContext) {
        // Each ad is stored under its key as a JSON string from toJsonString, whereas the asset
        // journal nests objects.
        val serializedCache = JSONObject().also { jsonObject ->
            adCacheMap.forEach { (key, value) -> jsonObject.put(key, value.toJsonString()) }
        }.toString()


        // Holds because the save runs on the class's IO context; a failed save is logged and
        // reported as a cache journal error.
        assert.runningOnBackgroundThread()

        if (adCacheSerializer.save(appContext, serializedCache)) {
            DraraTixLog.d("Cache Journal saved to file")
        } else {
            val message = "There was an error saving the Ad cache journal"
            DraraTixLog.e(message)
            clientErrorController.reportError(ErrorType.HYPRErrorTypeCacheJournal, message, 4)
        }
    }

    private suspend fun saveAssetCacheJournal() = withContext(coroutineContext) {
        val serializedCache = JSONObject().also { jsonObject ->
            assetCacheMap.forEach { (key, value) ->
                val assetJsonObj = JSONObject().also { assetJsonObj ->
                    assetJsonObj.put("Length", value.length)
                    assetJsonObj.put("media_download_failures", value.mediaDownloadFailures)
                    assetJsonObj.put("LastCacheDate", value.lastCacheDate)
                    assetJsonObj.put("CacheComplete", value.assetComplete)
                    assetJsonObj.put("mediaAssetURL", value.assetUrl)
                    // The asset's fields form a nested object, and the whole journal is
                    // pretty-printed with a two-space indent before it is logged and saved.
                    assetJsonObj.put("PreloadedOffers", JSONObject.wrap(value.preloadedOffers))
                }

                jsonObject.put(key, assetJsonObj)
            }
        }.toString(2)

        DraraTixLog.d(
            """writing the following to asset cache
        |$serializedCache
      """.trimMargin()
        )

        if (assetCacheSerializer.save(appContext, serializedCache)) {
            DraraTixLog.d("Cache Journal saved to file")
        } else {
            val message = "There was an error saving the Asset cache journal"
            DraraTixLog.e(message)
            clientErrorController.reportError(ErrorType.HYPRErrorTypeCacheJournal, message, 4)
        }
    }

    /**
     * Returns the disk cache path for the location's file-name suffix. When there is none and an
     * ad record is stored under that suffix, it downloads the ad data and returns the new file's
     * full path; it returns an empty string when neither gives a path.
     */
    override suspend fun getPreloadedAdPath(location: String, context: Context): String {
        return withContext(coroutineContext) {
            val suffix = getFileNameSuffixFromLocation(location)
            diskLruCacheHelper.getPath(suffix) ?: run {
                adCacheMap[suffix]?.let {
                    preloadDownloader.downloadAdData(it, location, context)?.fullPath
                }
            }.orEmpty()
        }
    }

    override suspend fun clearPreloadedAd(location: String) = withContext(coroutineContext) {
        // Asset entries are addressed by KeyHasher.hash of the location, the same key
        // assetCacheMap uses.
        clearCachedAsset(KeyHasher.hash(location))
    }

    override fun getPreloadedAd(adId: String): AdRecord {
        // A missing ID yields a new AdRecord that is not stored in the map.
        return adCacheMap[adId] ?: AdRecord(adId, this)
    }

    override suspend fun putPreloadedAd(hyprId: String, vastAd: AdRecord) {
        // Must be called on the main thread. The record is stored and the ad journal saved on IO,
        // then a JSON summary goes to updateAdOnMainThread back on Main.
        assert.runningOnMainThread()
        adCacheMap[hyprId] = vastAd
        saveAdCacheJournal()
        // putOpt leaves out mediaAssetURL when it is null; the other fields are always written.
        val adJsonString = JSONObject()
            .put("url", vastAd.url)
            .put("identifier", vastAd.adId)
            .put("last_parse_date", vastAd.lastParseDate)
            .put("tag_parse_failures", vastAd.tagParseFailures)
            .put("tag_download_failures", vastAd.tagDownloadFailures)
            .put("vastJSONString", vastAd.vastJsonString)
            .putOpt("mediaAssetURL", vastAd.mediaAssetUrl)
            .toString()

        // ON MAIN THREEEEEEEADDD
        withContext(Dispatchers.Main) {
            updateAdOnMainThread(adJsonString)
        }
    }

    /**
     * Writes the asset record into the disk cache entry for the location's suffix on IO.
     * lastCacheDate is stamped only when an editor is obtained; otherwise the record is left
     * unchanged and only a log line is written.
     */
    override suspend fun savePreloadedAd(location: String, assetRecord: AssetRecord) {
        withContext(Dispatchers.IO) {
            diskLruCacheHelper.apply {
                val suffix = getFileNameSuffixFromLocation(location)
                val lastCacheDate = System.currentTimeMillis()
                val mediaDownloadFailures = assetRecord.mediaDownloadFailures

                startEditing(suffix)?.run {
                    DraraTixLog.d("writing asset cache for $assetRecord to disk")

                    assetRecord.lastCacheDate = lastCacheDate
                    assetRecord.mediaDownloadFailures = mediaDownloadFailures

                    writeObject(assetRecord)
                    commitObject()
                } ?: DraraTixLog.d("Unable to update ${assetRecord.assetUrl} as it is being edited or is already deleted")
            }
        }
    }

    private suspend fun updateAssetRecordInCache(assetRecord: AssetRecord?) {
        // A null record is ignored; otherwise the disk entry is rewritten before the asset
        // journal.
        val mutableAssetRecord = assetRecord ?: return
        savePreloadedAd(mutableAssetRecord.assetUrl, mutableAssetRecord)
        saveAssetCacheJournal()
    }

    override suspend fun removePreloadedAd(adId: String) {
        withContext(Dispatchers.IO) {
            diskLruCacheHelper.run {
                val adData = adCacheMap[adId]
                val assetRecord = adData?.mediaAssetUrl?.let { assetCacheMap[KeyHasher.hash(it)] }

                // All three must hold: a stored ad, a stored asset for its media URL, and that
                // asset listing the ad among its preloaded offers. Otherwise it logs and returns
                // with nothing changed.
                if (adData == null || assetRecord == null || assetRecord.preloadedOffers.contains(adId).not()) {
                    DraraTixLog.e("Asset record is null, or asset is not preloaded. Unable to remove")
                    return@withContext
                }

                // The ad record is kept but flagged as discarded and unlinked from the asset. It
                // is then re-saved through putPreloadedAd on Main, since that method asserts the
                // main thread, and the asset record and journal are rewritten last.
                adData.discardedByUser = true
                DraraTixLog.d("Removing ad: ${adData.adId}")
                assetRecord.preloadedOffers.remove(adId)

                withContext(Dispatchers.Main) {
                    putPreloadedAd(adId, adData)
                }
                updateAssetRecordInCache(assetRecord)
            }
        }
    }

    override fun close() {
        // Only the disk cache is closed; the maps and supervisorJob are left as they are.
        diskLruCacheHelper.close()
    }

    override suspend fun preload(adId: String?) {
        // Without an ID, this logs and cancels every child of supervisorJob, including blocks
        // running in withContext(coroutineContext) in this class, while supervisorJob itself stays
        // active for later calls. With an ID, it cancels only the job stored under it, if any.
        if (adId == null) {
            DraraTixLog.d("cancelDownloads()")
            DraraTixLog.d("Jobs being cancelled:")
            supervisorJob.children.forEach { DraraTixLog.d(it.toString()) }
            supervisorJob.cancelChildren()
        } else {
            downloadJobs[adId]?.cancel()
        }
    }
}
