package com.draratix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.OfferToPreload;
import com.draratix.android.sdk.api.data.VastVideoTracking;
import com.draratix.android.sdk.utility.BaseThreadPoolExecutor;
import com.draratix.android.sdk.utility.CacheSerializer;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.PausableExecutor;
import com.draratix.android.sdk.utility.Utils;
import com.draratix.android.sdk.vast.VastVideoDownloadTask;
import com.draratix.android.sdk.vast.VastXMLContent;
import com.draratix.android.sdk.vast.VastXMLDownloadTask;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offer and asset cache state, kept on the main thread, with all disk work done on one background
 * thread. Offers point at assets by asset key, and each asset lists the offer ids that use it.
 */
public class CacheManagerImpl implements CacheManager {

    /*
     * This Handler object will be used to call back to the main thread when the asynchronous jobs have been completed for:
     *     the initial cache journal load and the asset file path retrieval.
     * */
    private final Handler mainThreadHandler;

    /*
     * This will store the state of the Offer Cache. The state that is kept here is offer specific and defined using the OfferCacheEntity class.
     * The OfferCachEntity is also loaded and saved to disk in the cache.
     * */
    Map<String, OfferCacheEntity> offerCacheMap = new LinkedHashMap<>(0);

    /*
     * This will store the state of the Asset Cache. The state that is kept here is asset (video) specific and defined using the AssetCacheEntity class.
     * The AssetCacheEntity is also loaded and saved to disk in the cache.
     * */
    Map<String, AssetCacheEntity> assetCacheMap = new LinkedHashMap<>(0);

    /*
     * This will flag if a journal read from disk is in progress. This is used to make sure the cache is not accessed before a full load is completed.
     * */
    boolean cacheLoading;

    /*
     * This will be used to load and save the Offer Cache journal.
     * */
    final CacheSerializer<OfferCacheEntity> offerSerializer;

    /*
     * This will be used to load and save the Asset Cache journal.
     * */
    final CacheSerializer<AssetCacheEntity> assetSerializer;

    /*
     * CacheManagerImpl Threads
     * */
    private static final PausableExecutor diskIoExecutor = new PausableExecutor("draratix_disk_io_thread", 1);
    /**
     * One thread, so VAST tag and video downloads run one at a time, in the order they are
     * submitted.
     */
    private static final ExecutorService vastDownloadExecutor = BaseThreadPoolExecutor.newFixedThreadPool("draratix_vast_download_thread", 1);

    /*
     * Future to keep track of state of async operations happening on the disk io thread.
     * */
    Future<Boolean> clearCacheFuture;
    Future<Boolean> writeJournalFuture;
    Future<Boolean> loadJournalFuture;
    Future<Boolean> retrieveAssetFuture;
    Future<Boolean> removeAssetFuture;
    /**
     * These hold only the most recent submission of each kind. An earlier future is replaced and
     * is no longer tracked.
     */
    Future<Boolean> initDiskCacheFuture;

    /*
     * Downloading video assets need to happen one at a time, so this is the queue to put the tasks into as they come.
     * */
    private Queue<VastVideoDownloadTask> vastVideoDownloadQueue = new LinkedList<>();
    /**
     * True from the time a video task starts until the queue is empty after a task finishes. It
     * keeps video downloads to one at a time.
     */
    private boolean vastVideoDownloadRunning;

    /**
     * The CacheManagerImpl Constructor.
     *
     * This class also assumes that no cache operations will be used until loadCacheJournalFromDisk initializes the Maps.
     *
     */
    protected CacheManagerImpl(
            Handler mainThreadHandler,
            CacheSerializer<OfferCacheEntity> offerSerializer,
            CacheSerializer<AssetCacheEntity> assetSerializer)
    {
        // Every method that touches the maps checks for the main thread. This is how the maps stay
        // unsynchronized.
        Utils.assertRunningOnMainThread();
        this.mainThreadHandler = mainThreadHandler;
        this.offerSerializer = offerSerializer;
        this.assetSerializer = assetSerializer;

    }


    /*
    *
    * ----------------------- SDK Lifecycle Actions -----------------------
    *
    * */


    /**
     * Read cached data from disk on a background thread.
     * Results get posted back to main thread via the mainThreadHandler.
     *
     * If the CacheManager cannot load the cache state when trying to read it from disk he assumes
     * that his cache state is corrupt and attempts to clear the cache as a safe operation to avoid
     * errors on download/asset usage type operations.
     *
     */
    @Override
    public void loadCacheJournalFromDisk(final Context context, final CacheManager.CacheLoadListener listener) {
        Utils.assertRunningOnMainThread();
        // Cleared only in updateCacheState, on the main thread. Until then,
        // handleOffersToPreloadDirective ignores every directive.
        cacheLoading = true;
        // The disk thread has one worker, so the load finishes before any later disk task starts.
        loadJournalFuture = diskIoExecutor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                /* Open the DiskLruCache. */
                DiskLruCacheHelper.openCache(context);

                /*
                * Map that will be loaded from disk
                * */
                JSONObject offerCacheMapFromDisk = null;
                JSONObject assetCacheMapFromDisk = null;

                /* Read in the Offer Cache Map*/
                try {
                    offerCacheMapFromDisk = offerSerializer.loadCacheJournalFromDisk(context);
                } catch (IOException e) {
                    DraraTixLog.e("IOException error in loading LinkedHashMap<String, OfferCacheEntity>.", e);
                } catch (JSONException e) {
                    DraraTixLog.e("JSONException error in loading LinkedHashMap<String, OfferCacheEntity>.", e);
                }

                /* Read in the Asset Cache Map*/
                try {
                    assetCacheMapFromDisk = assetSerializer.loadCacheJournalFromDisk(context);
                } catch (IOException e) {
                    DraraTixLog.e("IOException error in loading LinkedHashMap<String, AssetCacheEntity>.", e);
                } catch (JSONException e) {
                    DraraTixLog.e("JSONException error in loading LinkedHashMap<String, AssetCacheEntity>.", e);
                }

                /* If offer cache is null, then we want to create a new map */
                if (offerCacheMapFromDisk == null) {
                    // update cache state failure.
                    String errorMessage = "Error loading offer cache state from disk.";
                    DraraTixLog.e(errorMessage);

                    DependencyHolder.getInstance().clientErrorController.sendClientError(DraraTixErrorType.HYPRErrorTypeFailureToLoad, errorMessage, 2);

                    // A journal that failed to read is treated as empty. The cache files on disk
                    // are then checked below.
                    offerCacheMapFromDisk = new JSONObject();
                }

                /* If asset cache is null, then we want to create a new map */
                if (assetCacheMapFromDisk == null) {

                    // update cache state failure.
                    String errorMessage = "Error loading asset cache state from disk.";
                    DraraTixLog.e(errorMessage);

                    DependencyHolder.getInstance().clientErrorController.sendClientError(DraraTixErrorType.HYPRErrorTypeFailureToLoad, errorMessage, 2);

                    assetCacheMapFromDisk = new JSONObject();
                }

                LinkedHashMap<String, OfferCacheEntity> offerMapFromDisk = new LinkedHashMap<>(0);
                LinkedHashMap<String, AssetCacheEntity> assetMapFromDisk = new LinkedHashMap<>(0);

                try {
                    offerMapFromDisk = offerSerializer.populateOfferCacheJournal(offerCacheMapFromDisk);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    assetMapFromDisk = assetSerializer.populateAssetCacheJournal(assetCacheMapFromDisk);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                /*In the case that the loading from disk was not successful we clean the cache with the assumption that we might have corrupt cache data.*/
                if ((offerMapFromDisk.size() == 0 || assetMapFromDisk.size() == 0)
                        && DiskLruCacheHelper.getSize() > 0) { /* Checking for a cache size > 0 to rule out clean caches */
                    DraraTixLog.e("Error loading cache state from disk. Clearing cache.");

                    DiskLruCacheHelper.clearAllCache();
                    // Reopened right after clearing so later disk operations find an open cache.
                    DiskLruCacheHelper.openCache(context);

                    offerMapFromDisk = new LinkedHashMap<>(0);
                    assetMapFromDisk = new LinkedHashMap<>(0);
                }

                final LinkedHashMap<String, OfferCacheEntity> finalOfferMapFromDisk = offerMapFromDisk;
                final LinkedHashMap<String, AssetCacheEntity> finalAssetMapFromDisk = assetMapFromDisk;
                // The maps are swapped in on the main thread, never on the disk thread. The
                // listener runs only after the new maps are in place.
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCacheState(finalOfferMapFromDisk, finalAssetMapFromDisk);
                        if(listener != null) {
                            listener.onCacheJournalLoaded();
                        }
                    }
                });

                return true;
            }
        });
    }

    /**
     * Saves the current state of the cache to the file system.
     *
     * While XML download tasks are running this save operation is skipped.
     *
     * The save operation happens on a background thread so the value of the cache state is serialized on the calling
     * (main) thread before the write is submitted.
     *
     */
    // SDK Lifecycle: should be called any time the cache state is modified
    protected final void saveCacheJournal(boolean shouldSaveOfferCache, boolean shouldSaveAssetCache) {
        Utils.assertRunningOnMainThread();
        // No journal is written while any VAST XML download is still running. The next save after
        // those tasks end writes the full state.
        if (VastXMLDownloadTask.vastXMLDownloadTaskList.size() > 0) {
            return;
        }

        // Both maps are turned into strings here on the main thread. The background write then
        // uses a snapshot and does not read the live maps while they change.
        String offerCacheMap = null;
        String assetCacheMap = null;

        if (shouldSaveOfferCache) {
            Map<String, OfferCacheEntity> offerCacheMapCopy = getOfferCacheMap();
            JSONObject offerCacheCopy = new JSONObject();
            for (String key : offerCacheMapCopy.keySet()) {
                try {
                    offerCacheCopy.put(key, OfferCacheEntity.toJson(offerCacheMapCopy.get(key)));
                } catch (JSONException e) {
                    DraraTixLog.e("Exception attempting to serialize OfferCacheEntity to String", e);
                }
            }
            offerCacheMap = offerCacheCopy.toString();
        }

        if (shouldSaveAssetCache) {
            Map<String, AssetCacheEntity> assetCacheMapCopy = getAssetCacheMap();
            JSONObject assetCacheCopy = new JSONObject();
            for (String key : assetCacheMapCopy.keySet()) {
                try {
                    assetCacheCopy.put(key, AssetCacheEntity.toJson(assetCacheMapCopy.get(key)));
                } catch (JSONException e) {
                    DraraTixLog.e("Exception attempting to serialize AssetCacheEntity to String", e);
                }
            }
            assetCacheMap = assetCacheCopy.toString();
        }

        final String offerCacheMapCopy = offerCacheMap;
        final String assetCacheMapCopy = assetCacheMap;
        writeJournalFuture = diskIoExecutor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Only this disk-thread task lowers its thread priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    if (shouldSaveOfferCache) {
                        offerSerializer.writeCacheJournalToInternalStorage(offerCacheMapCopy);
                    }
                    if (shouldSaveAssetCache) {
                        assetSerializer.writeCacheJournalToInternalStorage(assetCacheMapCopy);
                    }
                    DraraTixLog.d("Cache Journal saved to file");
                    return true;
                } catch (Exception e) {
                    String errorMessage = "There was an error saving the cache journal";
                    DraraTixLog.e("There was an error saving the cache journal", e);
                    DependencyHolder.getInstance().clientErrorController.sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingVastTagError, errorMessage, 4);
                    return false;
                }
            }
        });
    }

    /*
    *
    * ----------------------- SDK Business Logic Methods -----------------------
    *
    * */

    /**
     * Handles new directives.
     *
     * For each offer to preload we'll grab the VAST tag URL, parse the XML and once it completes and if it's valid,
     * we'll start the download!
     */
    @Override
    public void handleOffersToPreloadDirective(List<OfferToPreload> offersToPreload) {
        // main thread assert
        Utils.assertRunningOnMainThread();

        // Directives that arrive while the journal is loading are dropped, not queued.
        if (cacheLoading) {
            DraraTixLog.i("Loading Cache State: " + cacheLoading);
            return;
        }

        if (!DiskLruCacheHelper.isCacheOpen()) {
            // The cache is opened in the background, but this batch of directives is still given
            // up. The open state is read right after submitting, so it reflects the time before
            // the open finishes.
            initDiskCacheFuture = diskIoExecutor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return DiskLruCacheHelper.openCache(DraraTixHelper.getContext());
                }
            });

            String error = "DiskLruCache Init State: " + DiskLruCacheHelper.isCacheOpen();
            DraraTixLog.e(error);
            DependencyHolder.getInstance().clientErrorController.sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingAssetError, error, 3);
            return;
        }

        // iterate over the list of offers to preload
        for (OfferToPreload preloadOffer : offersToPreload) {
            // these must be non null
            if (preloadOffer.directive == null) {
                DraraTixLog.e("Directive is null for offer: " + preloadOffer.id);
                continue;
            }

            if ("cache".equalsIgnoreCase(preloadOffer.directive)) {
                cacheOffer(preloadOffer);
            } else if ("retain".equalsIgnoreCase(preloadOffer.directive)) {
                Utils.assertRunningOnMainThread();
                DraraTixLog.d("RETAIN DIRECTIVE");

                // copy the values of the offers to preload to the map
                OfferCacheEntity entityInMap = offerCacheMap.get(preloadOffer.id);
                // When a retained offer is not in the map, any stale asset references are released
                // first. It is then cached from scratch as a "cache" directive would be.
                if (entityInMap == null) {
                    // not in our cache, so cache it as a new offer
                    removeOffer(preloadOffer.id);
                    cacheOffer(preloadOffer);
                    continue;
                } else {
                    copyPreloadSettings(preloadOffer, entityInMap);
                }

                // An unparsed offer has no asset key yet, so its VAST tag is fetched again.
                if (!entityInMap.isParsed()) {
                    // offer not parsed no need to check the assets if an offer is not parsed the assets have not been
                    // setup
                    downloadOfferVast(preloadOffer.id);
                    continue;
                }

                // check the associated asset.
                String assetKey = entityInMap.getAssetKey();
                // The asset can be missing when its last offer was released, which removes it from
                // the map.
                AssetCacheEntity assetEntity = assetCacheMap.get(assetKey);
                if (assetEntity == null) {
                    // the retained assets has been removed from under us. we'll reparse the offer.
                    downloadOfferVast(preloadOffer.id);
                    continue;

                }

                // Only the video download is restarted. The parsed offer data is kept.
                if (!assetEntity.isCacheComplete()) {
                    // the asset that was retained hasn't actually finished the download process.
                    downloadVideoAsset(entityInMap.getAssetKey(), assetEntity.getAssetUrl(), preloadOffer.id);
                    continue;
                }

                // the requirements for retaining the asset have been met and this doesnt require a save cache call.

            } else if ("refresh".equalsIgnoreCase(preloadOffer.directive)) {
                Utils.assertRunningOnMainThread();
                DraraTixLog.d("REFRESH DIRECTIVE");

                // copy the values of the offers to preload to the map
                OfferCacheEntity entityInMap = offerCacheMap.get(preloadOffer.id);
                // A refresh of an unknown offer copies no settings. downloadOfferVast then finds
                // no entity and removes the key.
                if (entityInMap != null) {
                    copyPreloadSettings(preloadOffer, entityInMap);
                }

                // redownload the offer's VAST tag
                downloadOfferVast(preloadOffer.id);
            } else if ("remove".equalsIgnoreCase(preloadOffer.directive)) {
                removeOffer(preloadOffer.id);
            }
        }
    }

    /**
     * Always replaces any existing entry for the id. Failure counts, parse state and wrapper
     * history start again from zero.
     */
    private void cacheOffer(OfferToPreload offer) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("CACHE DIRECTIVE");

        OfferCacheEntity cacheEntity = new OfferCacheEntity();
        cacheEntity.setUrl(offer.vastTagUrl);
        copyPreloadSettings(offer, cacheEntity);

        // make a fresh new entry for the key
        getOfferCacheMap().put(offer.id, cacheEntity);
        downloadOfferVast(offer.id);
    }

    /**
     * Call to to remove an offer from the cache map. This decrements the references to the recourses associated
     * with the Asset and Offer (cache Map).
     *
     * @param offerKey id of the offer to remove.
     */
    private void removeOffer(String offerKey) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("REMOVE DIRECTIVE");
        // Does nothing for an unknown key, so repeated removes are harmless. After a real removal
        // both journals are saved.
        OfferCacheEntity cacheEntity = offerCacheMap.get(offerKey);
        if (cacheEntity != null) {
            offerCacheMap.remove(offerKey);
            releaseOfferAssets(offerKey, null);
            saveCacheJournal(true, true);
        }
    }

    /**
     * Copies only the three relay and report flags. The URL and parse state are left as they are.
     */
    private static void copyPreloadSettings(OfferToPreload offer, OfferCacheEntity cacheEntity) {
        cacheEntity.setReportCachedAssets(offer.reportCachedAssets);
        cacheEntity.setRelayForOffersAvailable(offer.relayForOffersAvailable);
        cacheEntity.setRelayForCatalogFrame(offer.relayForCatalogFrame);
    }

    /**
     * Go through each asset in the asset cache map and remove the offers for the specified offer id.
     * Determine if the offerId that was removed by the previous step is the last offerId associated with the video asset
     * and if so delete it as well from the disk cache.
     *
     * If the asset cache map is empty, the given asset key (if any) is removed from disk.
     *
     * @param offerKey to delete.
     */
    protected final void releaseOfferAssets(String offerKey, String assetKey) {
        // The assetKey argument is used only when the asset map is empty. Otherwise every asset is
        // scanned and assetKey is ignored.
        Utils.assertRunningOnMainThread();

        Iterator<AssetCacheEntity> iterator = assetCacheMap.values().iterator();
        if (assetCacheMap.size() > 0) {
            while (iterator.hasNext()) {
                AssetCacheEntity assetCacheEntity = iterator.next();
                if (assetCacheEntity != null) {
                    Iterator<String> offerIterator = assetCacheEntity.getOffersToPreload().iterator();
                    while (offerIterator.hasNext()) {
                        // Only the first matching offer id is removed from each asset's list.
                        if (offerIterator.next().equals(offerKey)) {
                            offerIterator.remove();
                            break;
                        }
                    }

                    //If nothing is dependent on the video file, we delete it.
                    if (assetCacheEntity.getOffersToPreload().size() <= 0) {
                        //This iterator is needed to modify the underlying data of the map.
                        iterator.remove();
                        // The disk key is rebuilt as the MD5 of the asset URL. This matches how
                        // keys are made in onVastXmlDownloadComplete.
                        removeAssetFromDisk(Utils.convertToMD5(assetCacheEntity.getAssetUrl()));
                    }
                }
            }
        } else if (assetKey != null) {
            removeAssetFromDisk(assetKey);
        }
    }

    public AssetCacheEntity getAssetCacheEntityFromOfferId(String offerKey) {
        Utils.assertRunningOnMainThread();
        AssetCacheEntity assetCacheEntity;
        // Returns the first asset, in map insertion order, whose offer list holds the id, or null
        // if none does.
        for (Iterator<AssetCacheEntity> iterator = this.assetCacheMap.values().iterator(); iterator.hasNext(); ) {
            assetCacheEntity = iterator.next();
            for (String key : assetCacheEntity.getOffersToPreload()) {
                if (key.equals(offerKey)) {
                    return assetCacheEntity;
                }
            }
        }
        return null;
    }

    /*
    * ----------------------- Video Download Methods -----------------------
    * */

    /**
     * This method starts parsing the Offer Tag, which gets the offer data, adds it to disk, and then downloads the video.
     */
    protected final void downloadOfferVast(final String offerKey) {
        Utils.assertRunningOnMainThread();
        final OfferCacheEntity offerEntity = offerCacheMap.get(offerKey);
        // An offer with no entity or no URL cannot be fetched, so it is dropped along with its
        // asset references.
        if (offerEntity == null || offerEntity.getUrl() == null) {
            removeOffer(offerKey);
            DraraTixLog.e("OfferCacheEntity or offer url is null for key: " + offerKey);
            return;
        }
        VastXMLDownloadTask.VastXmlDownloadListener vastXmlDownloadListener = new VastXMLDownloadTask.VastXmlDownloadListener() {

            @Override
            public void onVastXmlDownloadComplete(VastXMLContent result) {
                Utils.assertRunningOnMainThread();
                DraraTixLog.d("Vast xml download complete for url: " + offerEntity.getUrl());
                // this gets injected in to download video asset
                String vastTagUrlKey = Utils.convertToMD5(result.getVideoURL());
                addVastOfferCacheEntityDataToMap(offerKey, offerEntity, result, vastTagUrlKey);
                saveCacheJournal(true, true);
                downloadVideoAsset(vastTagUrlKey, result.getVideoURL(), offerKey);
            }

            @Override
            public void onVastXmlDownloadFailure(String videoURL) {
                Utils.assertRunningOnMainThread();
                DraraTixLog.d("Vast xml download failure for url: " + offerEntity.getUrl());
                offerEntity.incrementTagDownloadFailures();
                // The failure count is incremented first and is reset only on a successful parse.
                // Counting up from 0, failures 1 and 2 retry and the third stops, giving three
                // attempts in a row at most.
                if (offerEntity.getTagDownloadFailures() <= 2) {
                    downloadOfferVast(offerKey);
                } else {
                    // keep the offer so it can be redownloaded at some future point
                    saveCacheJournal(true, false);
                }
            }

            @Override
            public void onVastXmlParseFailure(String xmlContent, String message, int error) {
                Utils.assertRunningOnMainThread();
                offerEntity.incrementTagParseFailures();

                // An error code of 0 is reported as a failure with no data. Any other code is
                // reported as a VAST tag parse error.
                if (error == 0) {
                    DependencyHolder.getInstance().clientErrorController.sendClientError(DraraTixErrorType.HYPRErrorTypeParsingStatusFailedWithNoData, message, 2);
                } else {
                    DependencyHolder.getInstance().clientErrorController.sendClientError(DraraTixErrorType.HYPRErrorTypeVastParsingVastTagError, message, 4);
                }
                saveCacheJournal(true, false);
            }

            @Override
            public void onVastXmlWrapper(VastXMLContent result) {
                Utils.assertRunningOnMainThread();
                DraraTixLog.d("Vast wrapper for url: " + offerEntity.getUrl());
                // Every wrapper URI already followed is kept on the entity. A URI seen twice means
                // the wrapper chain loops, so it stops here with no further download.
                if (offerEntity.getVastTagURIs().contains(result.getVastTagURI())) {
                    // if we're in an infinite loop, abandon ship
                    String errorMessage = "Detecting infinite Vast wrapper loop.";
                    DraraTixLog.e(errorMessage);
                    DependencyHolder.getInstance().clientErrorController.sendClientError(DraraTixErrorType.HYPRErrorTypeVastParsingVastTagError, errorMessage, 4);
                    // break cycle by not calling anything that reinvokes downloadOfferVast.
                } else {
                    // Tracking pixels from each wrapper level are merged with those already
                    // gathered, so the final inline tag includes the whole chain's pixels.
                    VastVideoTracking vastVideoTracking = VastVideoTracking.getVastVideoTracking(offerEntity.getVastVideoTracking(), result.getTrackingPixels());
                    offerEntity.setVastVideoTracking(vastVideoTracking);
                    // The next fetch follows the wrapper's URI, not the first tag URL.
                    offerEntity.setUrl(result.getVastTagURI());
                    offerEntity.addVastTagURI(result.getVastTagURI());
                    downloadOfferVast(offerKey);
                }
            }
        };

        // The offer key goes with the task so the result can be matched to its offer.
        new VastXMLDownloadTask(vastXmlDownloadListener, offerKey).executeOnExecutor(vastDownloadExecutor, offerEntity.getUrl());

    }

    /**
     * This method downloads a video asset given the asset key and url. Before downloading a video asset, it checks to see if the asset
     * has already been downloaded.
     */
    protected final void downloadVideoAsset(String assetKey, final String assetUrl, final String offerKey) {
        Utils.assertRunningOnMainThread();
        final AssetCacheEntity assetEntity = assetCacheMap.get(assetKey);
        // Nothing is downloaded for an asset that has no entry. Entries are created only while a
        // VAST result is being processed.
        if (assetEntity == null) {
            return;
        }


        // Counts as an instant success and can trigger an offer request without a download.
        if (assetEntity.isCacheComplete()) {
            // the video is already in the cache, so only request offers if needed.
            requestOffersAfterCacheRefresh();
            return;
        }

        VastVideoDownloadTask.VastVideoDownloadTaskListener listener = new VastVideoDownloadTask.VastVideoDownloadTaskListener() {

            // to allow this and onVastVideoDownloadPostExecute to share a get
            private AssetCacheEntity findAssetEntity(String assetKey) {
                Utils.assertRunningOnMainThread();

                // The offer may have been removed while the download ran. Its asset references are
                // then released and the result is thrown away.
                if (!offerCacheMap.containsKey(offerKey)) {
                    releaseOfferAssets(offerKey, assetKey);
                    return null;
                }

                AssetCacheEntity assetCacheEntity = assetCacheMap.get(assetKey);

                // sanity check ideally this shouldn't be null here
                if (assetCacheEntity == null) {
                    // remove stale offer keys from the catch if we dont' have an asset entity
                    releaseOfferAssets(offerKey, assetKey);
                    return null;
                }

                return assetCacheEntity;
            }

            @Override
            public void onVastVideoDownloadSuccess(String assetKey, long assetSize, boolean playable) {
                Utils.assertRunningOnMainThread();

                AssetCacheEntity assetCacheEntity = findAssetEntity(assetKey);

                if (assetCacheEntity == null) {
                    return;
                }

                // Remove the file if it is not supported video mediaFormat
                if (playable) {
                    DraraTixLog.d("Video successfully cached for url: " + assetCacheEntity.getAssetUrl());
                    // The offer is added again on success. The list may already hold it from when
                    // the VAST result was processed.
                    assetCacheEntity.addOffersToPreload(offerKey);
                    assetCacheEntity.setLength(assetSize);
                    assetCacheEntity.setLastCacheDate(Utils.getCurrentDateAsString());
                    assetCacheEntity.setAssetCachingFailures(0);
                    assetCacheEntity.setCacheComplete(true);
                    requestOffersAfterCacheRefresh();
                } else {
                    DraraTixLog.d("Video is not playable for url: " + assetCacheEntity.getAssetUrl());
                    // An unplayable file is deleted, but the entry stays with cacheComplete
                    // unchanged.
                    removeAssetFromDisk(assetKey);
                    assetCacheEntity.incrementAssetCachingFailures();
                }
                saveCacheJournal(false, true);
            }

            @Override
            public void onVastVideoDownloadFailure(String assetKey, boolean insufficientSpace, boolean attemptRecovery) {
                Utils.assertRunningOnMainThread();
                AssetCacheEntity assetCacheEntity = findAssetEntity(assetKey);

                if (assetCacheEntity == null) {
                    return;
                }

                DraraTixLog.w("Error caching video for url: " + assetCacheEntity.getAssetUrl());
                assetCacheEntity.incrementAssetCachingFailures();
                // With too little space, the file is removed and there is no retry.
                if (insufficientSpace) {
                    removeAssetFromDisk(assetKey);
                    saveCacheJournal(false, true);
                } else {
                    // The download is retried only when the task does not attempt its own recovery
                    // and there have been at most 2 failures. The retry goes through
                    // downloadVideoAsset, so it is queued if another download is active.
                    if (!attemptRecovery && assetCacheEntity.getAssetCachingFailures() <= 2) {
                        downloadVideoAsset(assetKey, assetUrl, offerKey);
                    } else {
                        saveCacheJournal(false, true);
                    }
                }
            }

            @Override
            public void onVastVideoDownloadAlreadyCached(String assetKey, long assetSize) {
                Utils.assertRunningOnMainThread();

                AssetCacheEntity assetCacheEntity = findAssetEntity(assetKey);

                if (assetCacheEntity == null) {
                    return;
                }

                DraraTixLog.d("Video already cached for url: " + assetCacheEntity.getAssetUrl());
                // A file that is already cached only updates the metadata when the entry was not
                // yet complete. The offer link is always added.
                if (!assetCacheEntity.isCacheComplete()) {
                    assetCacheEntity.setLength(assetSize);
                    assetCacheEntity.setLastCacheDate(Utils.getCurrentDateAsString());
                    assetCacheEntity.setAssetCachingFailures(0);
                    assetCacheEntity.setCacheComplete(true);
                }
                assetCacheEntity.addOffersToPreload(offerKey);
                requestOffersAfterCacheRefresh();

                saveCacheJournal(false, true);
            }

            // Starts the next queued download whose asset is still incomplete.
            @Override
            public void onVastVideoDownloadPostExecute() {
                Utils.assertRunningOnMainThread();

                DraraTixLog.d("onVastVideoDownloadPostExecute");
                // Queued tasks whose offer is gone or whose asset is already complete are skipped.
                // The next incomplete one is started, so at most one runs after each task
                // finishes.
                Boolean canFindNewTask = true;
                while (canFindNewTask) {
                    if (vastVideoDownloadQueue.size() > 0) {
                        VastVideoDownloadTask newTask = vastVideoDownloadQueue.remove();
                        AssetCacheEntity assetCacheEntity = assetCacheMap.get(newTask.key);

                        //If this video is complete, don't start it.
                        //Otherwise we execute our next download task.
                        if(assetCacheEntity != null && !assetCacheEntity.isCacheComplete()) {
                            newTask.executeOnExecutor(vastDownloadExecutor);
                            canFindNewTask = false;
                        }
                    } else {
                        canFindNewTask = false;
                    }
                }
                // Stays true while tasks are still queued. Combined with the check on queue size
                // below, this stops a new task from jumping ahead of queued ones.
                if (vastVideoDownloadQueue.size() == 0) {
                    vastVideoDownloadRunning = false;
                }
            }
        };

        //Execute immediately, or add it to the queue.
        VastVideoDownloadTask task = new VastVideoDownloadTask(DraraTixHelper.getContext(), listener, assetKey, assetUrl);
        // A task starts at once only when nothing is queued and nothing is running. Otherwise it
        // waits for onVastVideoDownloadPostExecute.
        if (vastVideoDownloadQueue.size() == 0 && !vastVideoDownloadRunning) {
            vastVideoDownloadRunning = true;
            task.executeOnExecutor(vastDownloadExecutor);
        } else {
            vastVideoDownloadQueue.add(task);
        }
    }

    private static void requestOffersAfterCacheRefresh() {
        Utils.assertRunningOnMainThread();

        // Offers are requested only after every XML and video download has finished. Even then,
        // this happens only when a show-ad check was started and there is no current offer or the
        // cached inventory has expired.
        if (VastXMLDownloadTask.vastXMLDownloadTaskList.size() == 0) {
            if (VastVideoDownloadTask.vastVideoDownloadTaskList.size() == 0) {
                if (DependencyHolder.getInstance().offerController.isCanShowAdInitiated()) {
                    if (!DependencyHolder.getInstance().offerController.isOfferAvailable() || !DependencyHolder.getInstance().offerController.cacheInventoryTimeValid()) {
                        DependencyHolder.getInstance().offerController.requestOffers("postCacheRefresh");
                    }
                }
            }
        }
    }

    //---------------------- Cache Related Helper Methods ------------------------

    @Override
    public void setAssetIncomplete(String assetKey) {
        Utils.assertRunningOnMainThread();
        if (assetCacheMap != null) {
            AssetCacheEntity assetCacheEntity = assetCacheMap.get(assetKey);
            if (assetCacheEntity != null) {
                // Marks the asset for a fresh download and saves only the asset journal. The file
                // on disk is left alone.
                assetCacheEntity.setCacheComplete(false);
                saveCacheJournal(false, true);
            }
        }
    }

    @Override
    public void clearCache(final Context context) {
        Utils.assertRunningOnMainThread();

        DraraTixLog.d("clearCache");
        // Running tasks are cancelled and queued tasks dropped before the maps are cleared, so
        // their callbacks find no entries.
        VastXMLDownloadTask.cancelAllTasks();
        VastVideoDownloadTask.cancelAllTasks();
        vastVideoDownloadQueue.clear();
        vastVideoDownloadRunning = false;

        // offer cache
        offerCacheMap.clear();

        // video Cache
        assetCacheMap.clear();

        // The empty journals are submitted before the disk clear. On the single disk thread, that
        // order holds. The save is still skipped if XML tasks remain in the download task list.
        saveCacheJournal(true, true);

        clearCacheFuture = diskIoExecutor.submit(new ClearCacheTask(this, context));
    }

    //----------------- Asset Retrieval Helper Methods ----------------------

    @Override
    public void pauseAndRetrieveAssetFilePath(final String assetKey, final CacheManager.RetrieveAssetFileListener listener, final Context context) {
        Utils.assertRunningOnMainThread();
        retrieveAssetFuture = diskIoExecutor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String filePath = null;
                try {
                    // Pauses the disk executor from inside this task. The lookup below still runs,
                    // but later disk tasks wait until resumeDiskIOExecutor is called.
                    pauseDiskIOExecutor();
                    if (DiskLruCacheHelper.containsKeyDiskCache(assetKey)) {
                        filePath = DiskLruCacheHelper.getFilePathDiskCache(assetKey, context);
                    }
                } finally {
                    // The listener is always called on the main thread. It gets null when the key
                    // is not cached or the lookup throws.
                    final String finalFilePath = filePath;
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(finalFilePath);

                        }
                    });
                }
                return true;
            }
        });
    }

    @Override
    public void removeAssetFromDisk(final String assetKey) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("Removing asset from disk with key: " + assetKey);
        removeAssetFuture = diskIoExecutor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    DiskLruCacheHelper.removeFromDiskCache(assetKey);
                    return true;
                } catch (IOException ie) {
                    String errorMessage = "There was an error removing the asset with assetKey: " + assetKey;
                    DraraTixLog.e(errorMessage, ie);
                    DependencyHolder.getInstance().clientErrorController.sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingVastTagError, errorMessage, 4);
                    return false;
                }
            }
        });
    }

    //------------------------ Background Thread Helper Methods --------------------

    // only to be called on main thread
    private void updateCacheState(LinkedHashMap<String, OfferCacheEntity> offerMapFromDisk, LinkedHashMap<String, AssetCacheEntity> assetMapFromDisk) {
        Utils.assertRunningOnMainThread();
        // The maps are replaced, not merged, so entries added before the load finished are lost.
        offerCacheMap = offerMapFromDisk;
        assetCacheMap = assetMapFromDisk;
        cacheLoading = false;
    }

    /**
     * The preloadOfferId and assetKey arguments go unused. The key is computed again from the
     * video URL, and the offer id is taken from vastXMLContent.key.
     */
    private void addVastOfferCacheEntityDataToMap(String preloadOfferId, OfferCacheEntity vastCacheEntity, VastXMLContent vastXMLContent, String assetKey) {
        Utils.assertRunningOnMainThread();
        String currentDateAsString = Utils.getCurrentDateAsString();
        String vastTagUrlKey = Utils.convertToMD5(vastXMLContent.getVideoURL());

        //Process vast video tracking
        VastVideoTracking vastVideoTracking = VastVideoTracking.getVastVideoTracking(vastCacheEntity != null && !vastCacheEntity.isParsed() ? vastCacheEntity.getVastVideoTracking() : null, vastXMLContent.getTrackingPixels());


        if (vastCacheEntity != null) {
            vastCacheEntity.setLastParseDate(currentDateAsString);
            vastCacheEntity.setVastVideoTracking(vastVideoTracking);
            vastCacheEntity.setAssetKey(vastTagUrlKey);
            // The key is set as the current asset and also added to the entity's list of asset
            // keys.
            vastCacheEntity.addAssetKey(vastTagUrlKey);
            vastCacheEntity.setTagDownloadFailures(0);
            vastCacheEntity.setTagParseFailures(0);
            vastCacheEntity.setParsed(true);
            vastCacheEntity.setSkipOffset(vastXMLContent.getSkipOffset());
            vastCacheEntity.setVideoDuration(vastXMLContent.getVideoDuration());
            vastCacheEntity.setClickThroughUrl(vastXMLContent.getClickThrough());
            vastCacheEntity.setVastXmlTag(vastXMLContent.xmlString);

            // Only create new assetCacheEntity if map doesn't contain vastTagUrlKey
            AssetCacheEntity assetCacheEntity = assetCacheMap.get(vastTagUrlKey);
            // An asset entry is created once per video URL. Later offers only add their id to its
            // list.
            if (assetCacheEntity == null) {
                assetCacheEntity = new AssetCacheEntity();
                assetCacheEntity.setAssetUrl(vastXMLContent.getVideoURL());

                assetCacheMap.put(vastTagUrlKey, assetCacheEntity);
            }

            assetCacheEntity.addOffersToPreload(vastXMLContent.key);
        } else {
            String errorMessage = "Cannot find vastCacheEntity inside the hashmap, something is wrong! PreloadOffer id: " + vastXMLContent.key;
            DraraTixLog.e(errorMessage);
            DependencyHolder.getInstance().clientErrorController.sendClientError(DraraTixErrorType.HYPRErrorTypeUnspecified, errorMessage, 4);
        }
    }
    /**
     * Get offer cache map.
     *
     * @return The offer Cache Map.
     */
    @Override
    public Map<String, OfferCacheEntity> getOfferCacheMap() {
        // The live map is returned, not a copy. Callers must stay on the main thread.
        return offerCacheMap;
    }

    @Override
    public Map<String, AssetCacheEntity> getAssetCacheMap() {
        return assetCacheMap;
    }

    @Override
    public void pauseDiskIOExecutor() {
        // Pausing holds back later disk tasks but does not stop the task that is running.
        diskIoExecutor.pause();
    }

    @Override
    public void resumeDiskIOExecutor() {
        diskIoExecutor.resume();
    }

}
