/*
 * Keeps an in-memory cache of preloaded video-ad offers and the video assets they use, and
 * persists both maps as JSON journals. At startup the journals are read on a single disk thread
 * and the parsed maps are handed to the main thread. After that, server directives (cache, retain,
 * refresh, remove) start VAST XML downloads. These follow wrapper chains, merge tracking pixels
 * and link each offer to an asset keyed by a hash of its video URL, and then video downloads run
 * one at a time. Map changes happen on the main thread, checked by assertions, while disk and
 * network work run on two single-thread executors.
 */
package com.draratix.android.sdk;

import android.content.Context;
import android.os.Handler;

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

public class CacheManagerImpl implements CacheManager {

  /**
   * Static, so it is shared by every instance and runs journal loads, saves, asset removals, path
   * lookups and clears one at a time in submission order. A path lookup can pause it.
   */
  private static final PausableExecutor diskIoExecutor =
      new PausableExecutor("draratix_disk_io_thread", 1);
  /**
   * Single thread for both XML and video downloads. Video tasks are also held back by
   * vastVideoDownloadQueue so that only one is handed to it at a time.
   */
  private static final ExecutorService vastDownloadExecutor =
      BaseThreadPoolExecutor.newFixedThreadPool("draratix_vast_download_thread", 1);

  /**
   * Each future holds the latest submission of its disk job and is overwritten by the next one. No
   * code in this class reads them.
   */
  Future<Boolean> removeAssetFuture;
  Future<Boolean> retrieveAssetPathFuture;
  Future<Boolean> cacheJournalSaveFuture;
  Future<Boolean> loadJournalFuture;
  Future<Boolean> initDiskCacheFuture;
  Future<Boolean> clearCacheFuture;

  private final Handler mainHandler;
  final CacheSerializer<OfferCacheEntity> offerSerializer;
  final CacheSerializer<AssetCacheEntity> assetSerializer;

  /**
   * Video downloads requested while another is running wait here in FIFO order and are started one
   * by one from onVastVideoDownloadPostExecute.
   */
  private Queue<VastVideoDownloadTask> vastVideoDownloadQueue = new LinkedList<>();
  /**
   * Set when a video download is started directly; cleared in clearCache or when the queue is
   * empty after a download finishes.
   */
  private boolean vastVideoDownloadRunning;

  protected CacheManagerImpl(
      final Handler mainHandler,
      final CacheSerializer<OfferCacheEntity> offerSerializer,
      final CacheSerializer<AssetCacheEntity> assetSerializer) {
    this.mainHandler = mainHandler;
    // The constructor, like every other method touching the maps, must run on the main thread.
    Utils.assertRunningOnMainThread();
    this.offerSerializer = offerSerializer;
    this.assetSerializer = assetSerializer;
  }

  /**
   * Keyed by offer id, and replaced as a whole when the journal finishes loading. LinkedHashMap
   * keeps insertion order for iteration.
   */
  Map<String, OfferCacheEntity> offerCacheMap = new LinkedHashMap<>(0);
  /**
   * Keyed by the hash of the video URL (the asset key). Each entry lists the offer ids that use
   * the asset.
   */
  Map<String, AssetCacheEntity> assetCacheMap = new LinkedHashMap<>(0);

  /**
   * True from the start of loadCacheJournalFromDisk until the loaded maps are installed on the
   * main thread. Directives that arrive meanwhile are dropped.
   */
  boolean journalLoading;

  @Override
  public void loadCacheJournalFromDisk(
      final Context context, final CacheLoadListener cacheLoadListener) {
    Utils.assertRunningOnMainThread();
    // Set before the job is submitted, so a directive that arrives while the load is queued is
    // already ignored.
    journalLoading = true;
    loadJournalFuture =
        diskIoExecutor.submit(
            new Callable<Boolean>() {
              @Override
              public Boolean call() throws Exception {
                // The disk cache is initialised first so that the size check and clear further
                // down work on an open cache.
                DiskLruCacheHelper.initDiskCache(context);
                JSONObject offerCacheJson = null;
                JSONObject assetCacheJson = null;

                // Each journal is read in its own try block, so a failure in the offer journal
                // does not stop the asset journal from loading. On error the JSON stays null.
                try {
                  offerCacheJson = offerSerializer.loadCacheJournalFromDisk(context);
                } catch (IOException e) {
                  DraraTixLog.e("IOException error in loading LinkedHashMap<String, OfferCacheEntity>.", e);
                } catch (JSONException e) {
                  DraraTixLog.e("JSONException error in loading LinkedHashMap<String, OfferCacheEntity>.", e);
                }

                try {
                  assetCacheJson = assetSerializer.loadCacheJournalFromDisk(context);
                } catch (IOException e) {
                  DraraTixLog.e("IOException error in loading LinkedHashMap<String, AssetCacheEntity>.", e);
                } catch (JSONException e) {
                  DraraTixLog.e("JSONException error in loading LinkedHashMap<String, AssetCacheEntity>.", e);
                }
                // A missing journal is reported and replaced by an empty object, so the parsing
                // step still runs and yields an empty map.
                if (offerCacheJson == null) {
                  String errorMessage = "Error loading offer cache state from disk.";
                  DraraTixLog.e(errorMessage);
                  DependencyHolder.getInstance().apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeFailureToLoad, errorMessage, 2);
                  offerCacheJson = new JSONObject();
                }

                if (assetCacheJson == null) {
                  String errorMessage = "Error loading asset cache state from disk.";
                  DraraTixLog.e(errorMessage);
                  DependencyHolder.getInstance().apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeFailureToLoad, errorMessage, 2);
                  assetCacheJson = new JSONObject();
                }
                // Both maps start empty, so a JSONException while parsing leaves an empty map
                // instead of null.
                Map<String, OfferCacheEntity> loadedOfferCacheMap = new LinkedHashMap<>(0);
                Map<String, AssetCacheEntity> loadedAssetCacheMap = new LinkedHashMap<>(0);

                try {
                  loadedOfferCacheMap = offerSerializer.populateOfferCacheJournal(offerCacheJson);
                } catch (JSONException e) {
                  e.printStackTrace();
                }

                try {
                  loadedAssetCacheMap = assetSerializer.populateAssetCacheJournal(assetCacheJson);
                } catch (JSONException e) {
                  e.printStackTrace();
                }

                // An empty map while the disk cache still holds data means the stored files cannot
                // be matched to the journal, so disk and maps are wiped. For example, 3 offers, 0
                // assets and a non-zero disk size leads to a clear and re-init with both maps
                // empty. 0 offers, 0 assets and a disk size of 0 keeps the empty maps as they are.
                if (loadedOfferCacheMap.size() == 0 || loadedAssetCacheMap.size() == 0) {
                  if (DiskLruCacheHelper.getSize() > 0) {
                    DraraTixLog.e("Error loading cache state from disk. Clearing cache.");
                    DiskLruCacheHelper.clearAllCache();
                    DiskLruCacheHelper.initDiskCache(context);
                    loadedOfferCacheMap = new LinkedHashMap<>(0);
                    loadedAssetCacheMap = new LinkedHashMap<>(0);
                  }
                }

                // Final copies are needed so the main-thread Runnable can capture them.
                final Map<String, OfferCacheEntity> finalOfferCacheMap = loadedOfferCacheMap;
                final Map<String, AssetCacheEntity> finalAssetCacheMap = loadedAssetCacheMap;

                // Hand the loaded maps over on the main thread.
                mainHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    Utils.assertRunningOnMainThread();
                    // The maps are replaced, not merged. The flag is cleared before the listener
                    // runs, so directives the listener triggers are processed.
                    offerCacheMap = finalOfferCacheMap;
                    assetCacheMap = finalAssetCacheMap;
                    journalLoading = false;
                    if (cacheLoadListener != null) {
                      cacheLoadListener.onCacheJournalLoaded();
                    }
                  }
                });

                // Returns true even when a journal failed to load, because failures are handled
                // above by falling back to empty maps.
                return true;
              }
            });
  }

  /**
   * Applies each directive in list order, but only once the journal has loaded and the disk cache
   * is initialised. Otherwise the whole batch is dropped.
   */
  @Override
  public void handleOffersToPreloadDirective(final List<OfferToPreload> fresh) {
    Utils.assertRunningOnMainThread();
    if (journalLoading) {
      DraraTixLog.i("Loading Cache State: " + journalLoading);
      return;
    }
    // Without an initialised disk cache, an init job is queued and this batch is discarded. A
    // later call succeeds if that init worked. The logged state is read right after submission,
    // before the init job has necessarily run.
    if(!DiskLruCacheHelper.isInitialized()) {
      initDiskCacheFuture = diskIoExecutor.submit(new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception {
          return DiskLruCacheHelper.initDiskCache(DraraTixHelper.getContext());
        }
      });
      String errroString = "DiskLruCache Init State: " + DiskLruCacheHelper.isInitialized();
      DraraTixLog.e(errroString);
      DependencyHolder.getInstance().apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingAssetError, errroString, 3);
      return;
    }

    for (OfferToPreload offerToPreload : fresh) {
      String offerToPreloadDirective = offerToPreload.directive;
      if (offerToPreloadDirective != null) {
        // Directives are matched case-insensitively. An unknown non-null directive is skipped
        // without logging.
        if ("cache".equalsIgnoreCase(offerToPreloadDirective)) {
          cacheOffer(offerToPreload);
        } else if ("retain".equalsIgnoreCase(offerToPreloadDirective)) {
          retainOffer(offerToPreload);
        } else if ("refresh".equalsIgnoreCase(offerToPreloadDirective)) {
          refreshOffer(offerToPreload);
        } else if ("remove".equalsIgnoreCase(offerToPreloadDirective)) {
          removeOffer(offerToPreload.id);
        }
      } else {
        DraraTixLog.e(
            "Directive is null for offer: "
                + offerToPreload.id);
      }
    }
  }

  /**
   * Creates a fresh entity with only the tag URL and flags. Any existing entry for the id is
   * overwritten by the put, and the XML download then fills in the rest.
   */
  private void cacheOffer(OfferToPreload offerToPreload) {
    Utils.assertRunningOnMainThread();
    DraraTixLog.d("CACHE DIRECTIVE");
    OfferCacheEntity vastCacheEntity = new OfferCacheEntity();
    vastCacheEntity.url = offerToPreload.vastTagUrl;
    copyPreloadFlags(offerToPreload, vastCacheEntity);
    getOfferCacheMap().put(offerToPreload.id, vastCacheEntity);
    downloadVastXml(offerToPreload.id);
  }

  /**
   * Resumes only the work that is missing. An unparsed offer gets its XML fetched again. A parsed
   * offer whose asset is incomplete gets its video downloaded. A parsed offer whose asset entry is
   * gone gets its XML fetched again. A parsed offer with a complete asset needs nothing.
   */
  private void retainOffer(final OfferToPreload preload) {
    Utils.assertRunningOnMainThread();
    DraraTixLog.d("RETAIN DIRECTIVE");
    OfferCacheEntity vastCacheEntity = offerCacheMap.get(preload.id);
    if (null != vastCacheEntity) {
      copyPreloadFlags(preload, vastCacheEntity);
      if (!vastCacheEntity.parsed) {
        downloadVastXml(preload.id);
      } else {
        final AssetCacheEntity assetCacheEntity =
            assetCacheMap.get(vastCacheEntity.assetKey);
        if (null != assetCacheEntity) {
          if (!assetCacheEntity.cacheComplete) {
            cacheVastVideo(
                vastCacheEntity.assetKey, assetCacheEntity.assetUrl, preload.id);
          }
        } else {
          downloadVastXml(preload.id);
        }
      }
    } else {
      // There is no entry for this id, so removeOffer does nothing and this amounts to a fresh
      // cache directive.
      removeOffer(preload.id);
      cacheOffer(preload);
    }
  }

  /**
   * Always fetches the XML again. If the offer is unknown, downloadVastXml finds no entity and
   * only calls removeOffer and logs.
   */
  private void refreshOffer(OfferToPreload offerToPreload) {
    Utils.assertRunningOnMainThread();
    DraraTixLog.d("REFRESH DIRECTIVE");
    OfferCacheEntity vastCacheEntity = offerCacheMap.get(offerToPreload.id);
    if (null != vastCacheEntity) {
      copyPreloadFlags(offerToPreload, vastCacheEntity);
    }
    downloadVastXml(offerToPreload.id);
  }

  /**
   * Does nothing for unknown ids. Otherwise it drops the offer, detaches it from its assets and
   * saves both journals.
   */
  private void removeOffer(String offerToPreloadId) {
    Utils.assertRunningOnMainThread();
    DraraTixLog.d("REMOVE DIRECTIVE");
    OfferCacheEntity vastCacheEntity = offerCacheMap.get(offerToPreloadId);
    if (null != vastCacheEntity) {
      offerCacheMap.remove(offerToPreloadId);
      // A null asset key means no direct disk removal happens when the asset map is empty.
      removeOfferFromAssets(offerToPreloadId, null);
      saveCacheJournal(true, true);
    }
  }

  /**
   * Only these three flags come from the directive. Parsed fields such as URL, tracking and asset
   * key are left alone.
   */
  private static void copyPreloadFlags(
          final OfferToPreload preload, final OfferCacheEntity vastCacheEntity) {
    vastCacheEntity.reportCachedAssets = preload.reportCachedAssets;
    vastCacheEntity.relayForOffersAvailable = preload.relayForOffersAvailable;
    vastCacheEntity.relayForCatalogFrame = preload.relayForCatalogFrame;
  }

  /**
   * Removes the offer id from each asset's offer list. An asset left with no offers is removed
   * from the map and its file is deleted under the hash of its URL, which matches the key used
   * when it was cached. Example: with A{o1,o2} and B{o1}, removing o1 leaves A{o2}, removes B and
   * deletes B's file. An asset whose list was already empty is also removed.
   */
  protected final void removeOfferFromAssets(final String offerToPreloadId,final String assetKey) {
    Utils.assertRunningOnMainThread();
    Iterator<AssetCacheEntity> assetCacheIterator = assetCacheMap.values().iterator();
    // Detach the offer from every asset and drop assets that no offer uses any more.
    if (assetCacheMap.size() > 0) {
      while (assetCacheIterator.hasNext()) {
        AssetCacheEntity tmpC = assetCacheIterator.next();
        if (null != tmpC) {
          Iterator<String> offerToPreloadIdIterator = tmpC.offersToPreloadIdSet.iterator();
          while (offerToPreloadIdIterator.hasNext()) {
            if (offerToPreloadIdIterator.next().equals(offerToPreloadId)) {
              offerToPreloadIdIterator.remove();
              // Stops scanning this asset's ids after the first match.
              break;
            }
          }
          if (tmpC.offersToPreloadIdSet.size() == 0) {
            // Removal goes through the iterator so the map can be changed while it is being
            // iterated.
            assetCacheIterator.remove();
            removeAssetFromDisk(Utils.convertToMD5(tmpC.assetUrl));
          }
        }
      }
      // Otherwise, remove the given asset from disk directly.
    } else {
      if (assetKey != null) {
        removeAssetFromDisk(assetKey);
      }
    }
  }

  /**
   * Linear scan in insertion order that returns the first asset listing the offer id, or null if
   * none does.
   */
  public AssetCacheEntity getAssetCacheEntityFromOfferId(final String offerId) {
    Utils.assertRunningOnMainThread();
    Iterator<AssetCacheEntity> assetCacheIterator = assetCacheMap.values().iterator();
    while (assetCacheIterator.hasNext()) {
      AssetCacheEntity temp = assetCacheIterator.next();
      for (String tmpId : temp.offersToPreloadIdSet) {
        if (tmpId.equals(offerId)) {
          return temp;
        }
      }
    }
    return null;
  }

  /**
   * Starts a download of the offer's current tag URL. The callbacks run on the main thread, and a
   * wrapper response swaps in the next URL and recurses. Without an entity or URL, the offer is
   * removed instead.
   */
  protected final void downloadVastXml(final String offerToPreloadId) {
    Utils.assertRunningOnMainThread();
    final OfferCacheEntity offerEntity =
        offerCacheMap.get(offerToPreloadId);
    if ((offerEntity != null) && (offerEntity.url != null)) {
      VastXMLDownloadTask.VastXmlDownloadListener mVastXmlDownloadListener = new VastXMLDownloadTask.VastXmlDownloadListener() {
        @Override
        public void onVastXmlDownloadComplete(VastXMLContent vastXMLContent) {
          Utils.assertRunningOnMainThread();
          DraraTixLog.d("Vast xml download complete for url: " + offerEntity.url);
          // The asset key is the hash of the video URL, the same value used as the disk cache key.
          String assetKey = Utils.convertToMD5(vastXMLContent.getVideoURL());

          // Pixels merged from the wrappers of this chain are kept; a re-parse of a parsed offer
          // starts again from the inline pixels.
          VastVideoTracking vastVideoTracking =
                  VastVideoTracking.getVastVideoTracking(offerEntity.parsed ? null : offerEntity.vastVideoTracking, vastXMLContent.getTrackingPixels());
          // One timestamp is taken for the whole update.
          final String dateNow = Utils.getCurrentDateAsString();

          if (null != offerEntity) {
            offerEntity.lastParseDate = dateNow;
            offerEntity.vastVideoTracking = vastVideoTracking;
            offerEntity.assetKey = assetKey;
            // assetKey is the latest asset, while assetKeys gathers every asset key this offer has
            // been parsed to.
            offerEntity.assetKeys.add(assetKey);
            // A successful parse resets both failure counters, so the retry budget starts over for
            // later downloads.
            offerEntity.tagDownloadFailures = 0;
            offerEntity.tagParseFailures = 0;
            offerEntity.parsed = true;
            offerEntity.skipOffset = vastXMLContent.getSkipOffset();
            offerEntity.videoDuration = vastXMLContent.getVideoDuration();
            offerEntity.clickThroughUrl = vastXMLContent.getClickThrough();
            offerEntity.vastXmlTag = vastXMLContent.getXmlString();

            AssetCacheEntity assetCacheEntity =
                assetCacheMap.get(assetKey);
            if (null == assetCacheEntity) {
              assetCacheEntity = new AssetCacheEntity();
              assetCacheEntity.assetUrl = vastXMLContent.getVideoURL();
              assetCacheMap.put(assetKey, assetCacheEntity);
            }
            // The asset records the offer under the key carried by the XML content. An existing
            // asset entry is reused, so several offers can share one video.
            assetCacheEntity.offersToPreloadIdSet.add(vastXMLContent.getKey());
          } else {
            String errorState =
                "Cannot find vastCacheEntity inside the hashmap, something is wrong!"
                    + " PreloadOffer id: "
                    + vastXMLContent.getKey();
            DraraTixLog.e(errorState);
            DependencyHolder.getInstance().apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeUnspecified, errorState, 4);
          }

          // The journal is saved before the video download starts, though saveCacheJournal skips
          // the save while any XML download task is still listed.
          saveCacheJournal(true, true);
          cacheVastVideo(assetKey, vastXMLContent.getVideoURL(), offerToPreloadId);
        }

        @Override
        public void onVastXmlDownloadFailure(String key) {
          Utils.assertRunningOnMainThread();
          DraraTixLog.d("Vast xml download failure for url: " + offerEntity.url);
          // The failure count is stored on the entity. Starting from 0, failures 1 and 2 retry and
          // failure 3 stops, so there are three attempts in total.
          offerEntity.tagDownloadFailures++;
          if (offerEntity.tagDownloadFailures <= 2) {
            downloadVastXml(offerToPreloadId);
          } else {
            // Only the offer journal is saved, to persist the failure count.
            saveCacheJournal(true, false);
          }
        }

        @Override
        public void onVastXmlParseFailure(String key, String errMsg, int bytesDownloaded) {
          Utils.assertRunningOnMainThread();
          // Parse failures are not retried. They are counted and reported with a different error
          // type depending on whether any bytes arrived.
          offerEntity.tagParseFailures++;
          if (bytesDownloaded == 0) {
            DependencyHolder.getInstance().apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeParsingStatusFailedWithNoData, errMsg, 2);
          } else {
            DependencyHolder.getInstance().apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastParsingVastTagError, errMsg, 4);
          }
          saveCacheJournal(true, false);
        }

        @Override
        public void onVastXmlWrapper(VastXMLContent vastXMLContent) {
          Utils.assertRunningOnMainThread();

          DraraTixLog.d("Vast wrapper for url: " + offerEntity.url);
          // A wrapper pointing to a URI already seen in this chain ends the chain with no further
          // download and no save, so the offer stays unparsed.
          if (offerEntity.vastTagURIs.contains(vastXMLContent.getVastTagURI())) {
            String errMsg = "Detecting infinite Vast wrapper loop.";
            DraraTixLog.e(errMsg);
            DependencyHolder.getInstance().apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastParsingVastTagError, errMsg, 4);
            return;
          }
          // Each wrapper's tracking pixels are merged into those gathered so far before the next
          // link is followed.
          offerEntity.vastVideoTracking =
                  VastVideoTracking.getVastVideoTracking(
                          offerEntity.vastVideoTracking, vastXMLContent.getTrackingPixels());
          // The offer's URL now points to the next tag, so a later refresh or retry starts from
          // the end of the chain.
          offerEntity.url = vastXMLContent.getVastTagURI();
          offerEntity.vastTagURIs.add(vastXMLContent.getVastTagURI());
          downloadVastXml(offerToPreloadId);
        }
      };
      // Runs on the single download executor, so it waits behind any video or XML download already
      // submitted.
      new VastXMLDownloadTask(mVastXmlDownloadListener, offerToPreloadId)
          .executeOnExecutor(vastDownloadExecutor, offerEntity.url);
    } else {
      // If the entity exists but its URL is null, the entity is dropped. If there is no entity,
      // removeOffer does nothing and only the log remains.
      removeOffer(offerToPreloadId);
      String errString = "OfferCacheEntity or offer url is null for key: " + offerToPreloadId;
      DraraTixLog.e(errString);
    }
  }

  /**
   * Skips unknown assets. A completed asset only triggers the offer-refresh check. Otherwise a
   * download task is built and either started or queued.
   */
  protected final void cacheVastVideo(String videoId, final String videoUrl, final String offerToPreloadId) {
    Utils.assertRunningOnMainThread();
    final AssetCacheEntity assetCacheEntity = assetCacheMap.get(videoId);
    final String assetKey = videoId;
    final String requestUrl = videoUrl;
    if (null == assetCacheEntity) {
      return;
    }
    if (assetCacheEntity.cacheComplete) {
      refreshOffersAfterCache();
    } else {
      VastVideoDownloadTask.VastVideoDownloadTaskListener vastVideoDownloadTaskListener = new VastVideoDownloadTask.VastVideoDownloadTaskListener() {
        // Returns null, after detaching the offer, when the offer was removed or the asset entry
        // disappeared while the download ran, so the result is not recorded.
        private AssetCacheEntity validateEntry(final String requestAssetKey) {
          Utils.assertRunningOnMainThread();
          if (!offerCacheMap.containsKey(offerToPreloadId)) {
            removeOfferFromAssets(offerToPreloadId, requestAssetKey);
            return null;
          }
          final AssetCacheEntity assetCacheEntity = assetCacheMap.get(requestAssetKey);
          if (assetCacheEntity == null) {
            removeOfferFromAssets(offerToPreloadId, requestAssetKey);
            return null;
          }
          return assetCacheEntity;
        }

        @Override
        public void onVastVideoDownloadSuccess(String assetKey, long length, boolean isVideoPlayable) {
          Utils.assertRunningOnMainThread();
          final AssetCacheEntity assetCacheEntity = validateEntry(assetKey);
          if (null == assetCacheEntity) {
            return;
          }
          // A playable file marks the asset complete and resets its failures. An unplayable file
          // is deleted and counted as a failure, without a retry.
          if (isVideoPlayable) {
            DraraTixLog.d("Video successfully cached for url: " + assetCacheEntity.assetUrl);
            assetCacheEntity.offersToPreloadIdSet.add(offerToPreloadId);
            assetCacheEntity.length = length;
            assetCacheEntity.lastCacheDate = Utils.getCurrentDateAsString();
            assetCacheEntity.assetCachingFailures = 0;
            assetCacheEntity.cacheComplete = true;
            refreshOffersAfterCache();
          } else {
            DraraTixLog.d("Video is not playable for url: " + assetCacheEntity.assetUrl);
            removeAssetFromDisk(assetKey);
            assetCacheEntity.assetCachingFailures++;
          }
          // Only the asset journal changes here.
          saveCacheJournal(false, true);
        }

        @Override
        public void onVastVideoDownloadFailure(String assetKey, boolean vastVideoDownloadError, boolean vastVideoDownloadNoRetry) {
          Utils.assertRunningOnMainThread();
          final AssetCacheEntity assetCacheEntity = validateEntry(assetKey);
          final String requestKey = assetKey;
          final String requestUrl = videoUrl;
          if (null == assetCacheEntity) {
            return;
          }
          DraraTixLog.w("Error caching video for url: " + assetCacheEntity.assetUrl);
          assetCacheEntity.assetCachingFailures++;
          // A download error deletes the file and stops. Otherwise a retry is allowed when the
          // task allows it and the count is at most 2. From 0 that gives failures 1 and 2 retrying
          // and failure 3 saving and stopping.
          if (vastVideoDownloadError) {
            removeAssetFromDisk(requestKey);
            saveCacheJournal(false, true);
          } else if (!vastVideoDownloadNoRetry
              && assetCacheEntity.assetCachingFailures <= 2) {
            // The retry goes through cacheVastVideo, so it starts or is queued depending on the
            // running flag and the queue.
            cacheVastVideo(requestKey, requestUrl, offerToPreloadId);
          } else {
            saveCacheJournal(false, true);
          }
        }

        @Override
        public void onVastVideoDownloadAlreadyCached(String assetKey, long length) {
          Utils.assertRunningOnMainThread();
          final AssetCacheEntity assetCacheEntity = validateEntry(assetKey);
          if (null == assetCacheEntity) {
            return;
          }
          DraraTixLog.d("Video already cached for url: " + assetCacheEntity.assetUrl);
          // Details are filled in only if the asset was not already complete, but the offer is
          // linked and a refresh check runs either way.
          if (!assetCacheEntity.cacheComplete) {
            assetCacheEntity.length = length;
            assetCacheEntity.lastCacheDate = Utils.getCurrentDateAsString();
            assetCacheEntity.assetCachingFailures = 0;
            assetCacheEntity.cacheComplete = true;
          }
          assetCacheEntity.offersToPreloadIdSet.add(offerToPreloadId);
          refreshOffersAfterCache();
          saveCacheJournal(false, true);
        }

        @Override
        public void onVastVideoDownloadPostExecute() {
          Utils.assertRunningOnMainThread();
          DraraTixLog.d("onVastVideoDownloadPostExecute");
          boolean shoudlStartOtherNetwork = true;
          while (shoudlStartOtherNetwork) {
            if (vastVideoDownloadQueue.size() > 0) {
              VastVideoDownloadTask vastVideoDownloadTask = vastVideoDownloadQueue.remove();
              AssetCacheEntity assetCacheEntity = assetCacheMap.get(vastVideoDownloadTask.key);
              if (null != assetCacheEntity && !assetCacheEntity.cacheComplete) {
                shoudlStartOtherNetwork = false;
                vastVideoDownloadTask.executeOnExecutor(vastDownloadExecutor);
              }
            } else {
              shoudlStartOtherNetwork = false;
            }
          }
          if (vastVideoDownloadQueue.size() == 0) {
            vastVideoDownloadRunning = false;
          }
        }
      };
      VastVideoDownloadTask vastVideoDownloadTask = new VastVideoDownloadTask(DraraTixHelper.getContext(), vastVideoDownloadTaskListener, assetKey, requestUrl);
      // A task starts right away only when nothing is queued and no download is marked running.
      // Otherwise it waits in the queue.
      if (vastVideoDownloadQueue.size() == 0 && !vastVideoDownloadRunning) {
        vastVideoDownloadRunning = true;
        vastVideoDownloadTask.executeOnExecutor(vastDownloadExecutor);
      } else {
        vastVideoDownloadQueue.add(vastVideoDownloadTask);
      }
    }
  }

  /**
   * Runs only when no XML or video download task remains listed and either no offer is available
   * or the inventory time is not valid. If showing has not been initiated it only resets the cache
   * timeout; otherwise it requests offers tagged postCacheRefresh.
   */
  private static void refreshOffersAfterCache() {
    Utils.assertRunningOnMainThread();
    if (0 == VastXMLDownloadTask.vastXMLDownloadTaskList.size()
        && 0 == VastVideoDownloadTask.vastVideoDownloadTaskList.size()
        &&(!DependencyHolder.getInstance().offerHolder.isOfferAvailable()
        || !DependencyHolder.getInstance().offerHolder.cacheInventoryTimeValid())) {
      if (!DependencyHolder.getInstance().offerHolder.isCanShowAdInitiated()) {
        DraraTixLog.v("Clearing inventory cache on assets precached, skipping postCacheRefresh.");
        DependencyHolder.getInstance().offerHolder.resetCacheTimeout();
        return;
      }
      DependencyHolder.getInstance().offerHolder.requestOffers("postCacheRefresh");
    }
  }

  @Override
  public void setAssetIncomplete(final String assetKey) {
    Utils.assertRunningOnMainThread();
    if (assetCacheMap != null) {
      AssetCacheEntity assetCacheEntity = assetCacheMap.get(assetKey);
      if (null != assetCacheEntity) {
        assetCacheEntity.cacheComplete = false;
        saveCacheJournal(false, true);
      }
    }
  }

  @Override
  public void clearCache(final Context context) {
    Utils.assertRunningOnMainThread();
    DraraTixLog.d("clearCache");
    VastXMLDownloadTask.cancelAllTasks();
    VastVideoDownloadTask.cancelAllTasks();
    vastVideoDownloadQueue.clear();
    vastVideoDownloadRunning = false;
    offerCacheMap.clear();
    assetCacheMap.clear();
    saveCacheJournal(true, true);
    clearCacheFuture = diskIoExecutor.submit(new ClearCacheTask(this, context));
  }

  /**
   * Serialises the maps to strings on the main thread so the disk thread never reads the live
   * maps. The boolean flags pick which journal files are written. An entity that fails to
   * serialise is left out while the others are kept.
   */
  protected final void saveCacheJournal(boolean saveOffers, boolean saveAssets) {
    Utils.assertRunningOnMainThread();
    // No save is done while any XML download task is listed, for example midway through a wrapper
    // chain.
    if (VastXMLDownloadTask.vastXMLDownloadTaskList.size() > 0) {
      return;
    }
    String offerJsonString = null;
    String assetJsonString = null;
    if (saveOffers) {
      Map<String, OfferCacheEntity> offerCacheMap = getOfferCacheMap();
      JSONObject temp = new JSONObject();
      for (String key : offerCacheMap.keySet()) {
        try {
          OfferCacheEntity c = offerCacheMap.get(key);
          temp.put(key, OfferCacheEntity.toJson(c));
        } catch (JSONException e) {
          DraraTixLog.e("Exception attempting to serialize OfferCacheEntity to String", e);
        }
      }
      offerJsonString = temp.toString();
    }
    if (saveAssets) {
      Map<String, AssetCacheEntity> assetCacheMap = getAssetCacheMap();
      JSONObject temp = new JSONObject();
      for (String key : assetCacheMap.keySet()) {
        try {
          AssetCacheEntity c = assetCacheMap.get(key);
          temp.put(key, AssetCacheEntity.toJson(c));
        } catch (JSONException e) {
          DraraTixLog.e("Exception attempting to serialize AssetCacheEntity to String", e);
        }
      }
      assetJsonString = temp.toString();
    }
    final String finalOfferJsonString = offerJsonString;
    final String finalAssetJsonString = assetJsonString;
    cacheJournalSaveFuture =
        diskIoExecutor.submit(
            new Callable<Boolean>() {
              @Override
              public Boolean call() throws Exception {
                // Journal writes run at background thread priority.
                android.os.Process.setThreadPriority(
                    android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                  if (saveOffers) {
                    offerSerializer.writeCacheJournalToInternalStorage(finalOfferJsonString);
                  }
                  if (saveAssets) {
                    assetSerializer.writeCacheJournalToInternalStorage(finalAssetJsonString);
                  }
                  DraraTixLog.d("Cache Journal saved to file");
                } catch (Exception e) {
                  String errMessage = "There was an error saving the cache journal";
                  DraraTixLog.e(errMessage, e);
                  DependencyHolder.getInstance().apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingVastTagError, errMessage, 4);
                  return false;
                }
                return true;
              }
            });
  }

  @Override
  public void pauseAndRetrieveAssetFilePath(
      final String assetKey, final RetrieveAssetFileListener callback, final Context context) {
    Utils.assertRunningOnMainThread();
    retrieveAssetPathFuture =
        diskIoExecutor.submit(
            new Callable<Boolean>() {
              @Override
              public Boolean call() throws Exception {
                String filePath = null;
                try {
                  pauseDiskIOExecutor();
                  if (DiskLruCacheHelper.containsKeyDiskCache(assetKey)) {
                    filePath = DiskLruCacheHelper.getFilePathDiskCache(assetKey, context);
                  }
                } finally {
                  // Deliver the result on the main thread
                  final String localFilePath = filePath;
                  mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      callback.onResult(localFilePath);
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
    removeAssetFuture =
        diskIoExecutor.submit(
            new Callable<Boolean>() {
              @Override
              public Boolean call() throws Exception {
                try {
                  DiskLruCacheHelper.removeFromDiskCache(assetKey);
                } catch (IOException e) {
                  String errMessage = "There was an error removing the asset with assetKey: " + assetKey;
                  DraraTixLog.e(errMessage, e);
                  DependencyHolder.getInstance().apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingVastTagError, errMessage, 4);
                  return false;
                }
                return true;
              }
            });
  }

  /**
   * Returns the live map itself, so callers and saveCacheJournal see and change the same state.
   */
  @Override
  public Map<String, OfferCacheEntity> getOfferCacheMap() {
    return offerCacheMap;
  }

  @Override
  public Map<String, AssetCacheEntity> getAssetCacheMap() {
    return assetCacheMap;
  }

  /**
   * Jobs already running finish; queued ones wait for resume.
   */
  @Override
  public void pauseDiskIOExecutor() {
    diskIoExecutor.pause();
  }

  @Override
  public void resumeDiskIOExecutor() {
    diskIoExecutor.resume();
  }

  /**
   * Wipes the disk cache, initialises it again so that later caching works, and deletes both
   * journal files. The result reflects only the re-init, and failed file deletions are just
   * logged.
   */
  private static final class ClearCacheTask implements Callable<Boolean> {
    final CacheManagerImpl cacheManagerImpl;
    final Context context;

    ClearCacheTask(CacheManagerImpl cacheManagerImpl, Context context) {
      this.cacheManagerImpl = cacheManagerImpl;
      this.context = context;
    }

    @Override
    public final Boolean call() throws Exception {
      DiskLruCacheHelper.clearAllCache();
      boolean success = DiskLruCacheHelper.initDiskCache(this.context);
      if (!this.cacheManagerImpl.offerSerializer.deleteCacheFile()) {
        DraraTixLog.e("Error deleting file in internal storage");
      }
      if (!this.cacheManagerImpl.assetSerializer.deleteCacheFile()) {
        DraraTixLog.e("Error deleting file in internal storage");
      }
      return Boolean.valueOf(success);
    }
  }
}
