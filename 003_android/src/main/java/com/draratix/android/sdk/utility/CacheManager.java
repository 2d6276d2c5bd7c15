package com.draratix.android.sdk.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.OfferToPreload;
import com.draratix.android.sdk.api.data.VastVideoTracking;
import com.draratix.android.sdk.vast.VastVideoDownloadTask;
import com.draratix.android.sdk.vast.VastXMLContent;
import com.draratix.android.sdk.vast.VastXMLDownloadTask;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CacheManager
 */
public class CacheManager implements CacheManagerInterface {
  private static CacheManager instance;

  public final static String DISK_IO_THREAD_NAME = "disk_io_thread";
  public final static String VAST_XML_DOWNLOAD_THREAD_NAME = "vast_xml_download_thread";
  public final static String VAST_ASSET_DOWNLOAD_THREAD_NAME = "vast_asset_download_thread";
  private final static PausableExecutor diskIoExecutor = new PausableExecutor(DISK_IO_THREAD_NAME, 1);
  private final static ExecutorService vastXmlDownloadExecutor = BaseThreadPoolExecutor.newFixedThreadPool(VAST_XML_DOWNLOAD_THREAD_NAME, 1);
  private final static ExecutorService vastAssetDownloadExecutor = BaseThreadPoolExecutor.newFixedThreadPool(VAST_ASSET_DOWNLOAD_THREAD_NAME, 1);
  private final Handler handler;

  LinkedHashMap<String, OfferCacheEntity> offerCacheMap = new LinkedHashMap<>(0);
  LinkedHashMap<String, AssetCacheEntity> assetCacheMap = new LinkedHashMap<>(0);
  private final CacheSerializer<OfferCacheEntity> offerCacheSerializer;
  private final CacheSerializer<AssetCacheEntity> assetCacheSerializer;
  private Future<Boolean> saveJournalFuture;
  private Future<Boolean> loadJournalFuture;
  private Future<Boolean> retrieveAssetPathFuture;
  private Future<Boolean> removeAssetFuture;
  private boolean cacheJournalLoaded;

  /**
   * Constructor for {@link CacheManager} that instantiates the serializers for determining offer cache
   * state.
   */
  protected CacheManager() {
    Utils.assertRunningOnMainThread();
    handler = new Handler(Looper.getMainLooper());
    offerCacheSerializer = new CacheSerializer<>(OfferCacheEntity.class, DraraTixHelper.getContext(),
            "draratix_cache_journal_internal_vast");
    assetCacheSerializer = new CacheSerializer<>(AssetCacheEntity.class, DraraTixHelper.getContext(),
            "draratix_cache_journal_internal_asset");
  }

  /**
   * Get a singleton instance of {@link CacheManager}.
   *
   * @return singleton instance of {@link CacheManager}
   */
  public static CacheManager getInstance() {
    Utils.assertRunningOnMainThread();
    // getInstance and the constructor both assert the main thread, so the lazy creation needs no
    // lock.
    if (instance == null) {
      instance = new CacheManager();
    }
    return instance;
  }

    @Override
    public void loadCacheJournalFromDisk(Context context, final CacheLoadListener listener) {
        Utils.assertRunningOnMainThread();
        // Directives are rejected until the posted block below sets this back to true. That
        // happens after both journals have been read and the maps swapped in.
        setCacheJournalLoaded(false);
        // on background thread
        loadJournalFuture = diskIoExecutor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The helper is created on the disk thread before any journal read, so the disk
                // cache exists when assets are looked up later.
                DiskLruCacheHelper.getInstance(); // make sure the disk cache helper is initialized
                // create both, so can properly use sendClientError if we need to
                JSONObject offerList = null;
                JSONObject assetList = null;

                // try/catch separately, so we can try to use one if the other fails
                try {
                    offerList = offerCacheSerializer.readJournal();
                } catch (IOException e) {
                    DraraTixLog.e("IOException error in loading LinkedHashMap<String, OfferCacheEntity>.", e);
                } catch (JSONException e) {
                    DraraTixLog.e("JSONException error in loading LinkedHashMap<String, OfferCacheEntity>.", e);
                }
                try {
                    assetList = assetCacheSerializer.readJournal();
                } catch (IOException e) {
                    DraraTixLog.e("IOException error in loading LinkedHashMap<String, AssetCacheEntity>.", e);
                } catch (JSONException e) {
                    DraraTixLog.e("JSONException error in loading LinkedHashMap<String, AssetCacheEntity>.", e);
                }

                // A missing or unreadable journal is reported and then treated as empty. Loading
                // always finishes, and the listener is always called.
                if (offerList == null) {
                    String errorMessage = "Error loading offer cache state from disk.";
                    DraraTixLog.e(errorMessage);
                    ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeFailureToLoad, errorMessage,
                            DraraTixLog.getLoggedMessages());
                    offerList = new JSONObject();
                }
                if (assetList == null) {
                    String errorMessage = "Error loading asset cache state from disk.";
                    DraraTixLog.e(errorMessage);
                    ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeFailureToLoad, errorMessage,
                            DraraTixLog.getLoggedMessages());
                    assetList = new JSONObject();
                }

                LinkedHashMap<String, OfferCacheEntity> loadedOffers = new LinkedHashMap<>(0);
                LinkedHashMap<String, AssetCacheEntity> loadedAssets = new LinkedHashMap<>(0);

                try {
                    loadedOffers = offerCacheSerializer.populateCacheJournal(offerList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    loadedAssets = assetCacheSerializer.populateCacheJournal(assetList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The maps are built entirely on the disk thread and handed over in one step. The
                // main thread only ever sees complete maps.
                final LinkedHashMap<String, OfferCacheEntity> loadedOffersCopy = loadedOffers;
                final LinkedHashMap<String, AssetCacheEntity> loadedAssetsCopy = loadedAssets;

                // on main thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.assertRunningOnMainThread();
                        setOfferCacheMap(loadedOffersCopy);
                        setAssetCacheMap(loadedAssetsCopy);
                        setCacheJournalLoaded(true);
                        if (listener != null) {
                            listener.onCacheJournalLoaded();
                        }
                    }
                });
                return true;
            }
        });
    }

  /**
   * Handle the offers to preload directive sent to {@link CacheManager}.
   *
   * @param offersToPreload offers to preload to know what offers to download and cache
   */
  @Override
  public void handleOffersToPreloadDirective(List<OfferToPreload> offersToPreload) {
    Utils.assertRunningOnMainThread();
    // Both the journal and the disk cache must be ready. Otherwise the whole batch is dropped and
    // reported, and none of it is queued for later.
    if (cacheJournalLoaded && DiskLruCacheHelper.getInstance().isInitialized()) {
      for (OfferToPreload offerToPreload : offersToPreload) {
        String directive = offerToPreload.getDirective();
        if (directive != null) {
          // Directive names are matched without regard to case. An unknown name is silently
          // ignored.
          if ("cache".equalsIgnoreCase(directive)) {
            handleCacheMethod(offerToPreload);
          } else if ("retain".equalsIgnoreCase(directive)) {
            handleRetainMethod(offerToPreload);
          } else if ("refresh".equalsIgnoreCase(directive)) {
            handleRefreshMethod(offerToPreload);
          } else if ("remove".equalsIgnoreCase(directive)) {
            handleRemoveMethod(offerToPreload);
          }
        } else {
          DraraTixLog.e("Directive is null for offer: " + offerToPreload.getId());
        }
      }
    } else {
      String errorMessage = "Loading Cache State: " + cacheJournalLoaded + ", DiskLruCache Init State: " +
              DiskLruCacheHelper.getInstance().isInitialized();
      DraraTixLog.e(errorMessage);
      ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingAssetError, errorMessage,
              DraraTixLog.getLoggedMessages());
    }
  }

  private void handleCacheMethod(OfferToPreload offerToPreload) {
    Utils.assertRunningOnMainThread();
    DraraTixLog.d("CACHE DIRECTIVE");
    OfferToPreload offerToPreloadCopy = offerToPreload;
    // A cache directive replaces any existing entity with a fresh one that has only the URL. The
    // offer is therefore unparsed with no asset key until its tag is downloaded again.
    OfferCacheEntity offerCacheEntity = new OfferCacheEntity();
    offerCacheEntity.setUrl(offerToPreloadCopy.getVastTagUrl());
    getOfferCacheMap().put(offerToPreloadCopy.getId(), offerCacheEntity);
    downloadOfferVast(offerToPreload.getId());
  }

  private void handleRetainMethod(OfferToPreload offerToPreload) {
    Utils.assertRunningOnMainThread();
    DraraTixLog.d("RETAIN DIRECTIVE");
    // retain re-does only the missing step. An unparsed offer gets its tag downloaded again, a
    // known but incomplete asset gets its video downloaded again, and an offer whose asset is
    // missing starts over from the tag.
    OfferCacheEntity offerCacheEntity = getOfferCacheEntity(offerToPreload.getId());
    if (offerCacheEntity != null) { // check offers to preload map to ensure offer exists in map
      if (!offerCacheEntity.isParsed()) { // if the offer has never been parsed then skip everything and parse VAST tag
        downloadOfferVast(offerToPreload.getId());
        return;
      }
      // is the asset in the asset map and cache is complete
      AssetCacheEntity assetCacheEntity = getAssetCacheEntity(offerCacheEntity.getAssetKey());
      if (assetCacheEntity != null) {
        if (!assetCacheEntity.isCacheComplete()) { // asset cache is not completed
          // try to re-cache media asset
          cacheVastVideo(offerCacheEntity.getAssetKey(), assetCacheEntity.getAssetUrl(), offerToPreload.getId());
        }
      } else {
        // offer's asset is not in the asset map, so we need to start the caching of the VAST tag over again
        downloadOfferVast(offerToPreload.getId());
      }
    } else {
      // an offer to retain should always be in the offer cache map; remove it
      removeOffer(offerToPreload.getId());
      Utils.assertThisShouldNeverBeCalled("OfferCacheEntity is null for " + offerToPreload.getId() +
              " when retain method is called.");
    }
  }

  private void handleRefreshMethod(OfferToPreload offerToPreload) {
    Utils.assertRunningOnMainThread();
    DraraTixLog.d("REFRESH DIRECTIVE");
    downloadOfferVast(offerToPreload.getId());
  }

  private void handleRemoveMethod(OfferToPreload offerToPreload) {
    removeOffer(offerToPreload.getId());
  }

  private void removeOffer(String offerId) {
    Utils.assertRunningOnMainThread();
    DraraTixLog.d("REMOVE DIRECTIVE");
    // Nothing is saved for an unknown id. A known id is unlinked from its assets and the journals
    // are saved.
    if (getOfferCacheMap().get(offerId) != null) {
      // removes the offer from the cache map
      getOfferCacheMap().remove(offerId);
      // no asset key is passed; the assets linked to the offer are found by offer id
      releaseOfferAsset(offerId, null);
      // we always need to update the cache journal on this event
      saveCacheJournal(true, true);
    }
  }

  /**
   * Responsible for removing all offer references to be attached an asset. If there are no more
   * offers to be showed for that asset, it will remove that asset from the asset cache map and
   * the actual VAST offer video file.
   *
   * @param offerKey offer id to be removed
   * @param assetKey the asset associated with the offer
   */
  protected final void releaseOfferAsset(String offerKey, String assetKey) {
    Utils.assertRunningOnMainThread();
    // Every asset is scanned, because one offer can be linked to more than one asset. Each asset
    // list is searched only until its first match.
    Iterator<AssetCacheEntity> assetCacheEntityIterator = getAssetCacheMap().values().iterator();

    if (getAssetCacheMap().size() > 0) {
      // while the iterator has values run through them all
      while (assetCacheEntityIterator.hasNext()) {
        AssetCacheEntity assetCacheEntity = assetCacheEntityIterator.next();
        if (assetCacheEntity != null) {
          // delete offer key from list of offers linked to asset
          Iterator<String> offersToPreloadIterator = assetCacheEntity.getOffersToPreload().iterator();
          while (offersToPreloadIterator.hasNext()) {
            String offerKeyFromExistingCacheCopy = offersToPreloadIterator.next();
            if (offerKeyFromExistingCacheCopy.equals(offerKey)) {
              offersToPreloadIterator.remove();
              break;
            }
          }
          // if the list of offers linked to asset is empty, remove asset from cache map and disk
          if (assetCacheEntity.getOffersToPreload().size() == 0) {
            // delete asset key and asset entity from map
            assetCacheEntityIterator.remove();
            removeAssetFromDisk(Utils.convertToMD5(assetCacheEntity.getAssetUrl()));
          }
        }
      }
    } else {
      // the asset map is empty, remove the given asset from disk to be safe
      if(assetKey != null) {
        removeAssetFromDisk(assetKey);
      }
    }
  }

  /**
   * Retrieving an item from the offerCacheMap by the id of the offer
   * @param offerId id of the offer
   * @return offer cache entity
   */
  @Override
  public OfferCacheEntity getOfferCacheEntity(String offerId) {
    Utils.assertRunningOnMainThread();
    return getOfferCacheMap().get(offerId);
  }

  /**
   * Retrieving an item from the assetCacheMap by the key of the asset
   * @param assetKey key of the asset
   * @return the asset cache entity
   */
  public AssetCacheEntity getAssetCacheEntity(String assetKey) {
    Utils.assertRunningOnMainThread();
    return getAssetCacheMap().get(assetKey);
  }

  /**
   *  Retrieving an item from the assetCacheMap by the key of the offer
   *  @param offerId id of the offer
   *  @return AssetCacheEntity that contains a list of offers that this asset will preload
   */
  public AssetCacheEntity getAssetCacheEntityFromOfferId(String offerId) {
    Utils.assertRunningOnMainThread();
    for (AssetCacheEntity assetCacheEntity : getAssetCacheMap().values()) {
      // get the entire list of 'offersToPreload' based on asset url key
      for (String offerKey : assetCacheEntity.getOffersToPreload()) {
        // return asset cache entity if offer id equals the key in the list of offersToPreload
        if (offerKey.equals(offerId)) {
          return assetCacheEntity;
        }
      }
    }
    return null;
  }

  /**
   * Downloads an offers VAST tag
   *
   * @param offerId offer id identifier
   */
  protected final void downloadOfferVast(String offerId) {
    Utils.assertRunningOnMainThread();

    final String offerKey = offerId;
    final OfferCacheEntity offerCacheEntity = getOfferCacheMap().get(offerId);
    if (offerCacheEntity != null && offerCacheEntity.getUrl() != null) {
      // on main thread
      new VastXMLDownloadTask(new VastXMLDownloadTask.VastXmlDownloadListener() {
        @Override
        public void onVastXmlDownloadComplete(VastXMLContent vastXMLContent) {
          Utils.assertRunningOnMainThread();
          VastXMLContent vastXMLContentCopy = vastXMLContent;
          // The asset key is the MD5 of the video URL. Offers whose tags point to the same video
          // therefore share one asset entry and one file.
          String assetKey = Utils.convertToMD5(vastXMLContentCopy.getVideoURL());
          VastVideoTracking vastVideoTracking =
              VastVideoTracking.getVastVideoTracking(vastXMLContentCopy.getTrackingPixels());

          // The entity is looked up again by the tag's key, because the offer may have been
          // removed or replaced while the tag was downloading.
          OfferCacheEntity offerCacheEntity = getOfferCacheMap().get(vastXMLContentCopy.getKey());
          if (offerCacheEntity != null) {
            // set parsed date to current date
            offerCacheEntity.setLastParseDate(Utils.getCurrentDateAsString());
            // set tracking pixels
            offerCacheEntity.setVastVideoTracking(vastVideoTracking);
            // set asset key
            offerCacheEntity.setAssetKey(assetKey);
            // reset counters
            offerCacheEntity.setTagDownloadFailures(0);
            offerCacheEntity.setTagParseFailures(0);
            // after we successfully parse the tag mark the tag as parsed
            offerCacheEntity.setParsed(true);

            AssetCacheEntity assetCacheEntity = getAssetCacheMap().get(assetKey);
            // create new entity
            if (assetCacheEntity == null) {
              // create new asset location
              assetCacheEntity = new AssetCacheEntity();
              // set url
              assetCacheEntity.setAssetUrl(vastXMLContentCopy.getVideoURL());
              // add asset key and asset entity to map
              getAssetCacheMap().put(assetKey, assetCacheEntity);
            }
            // add offer key to list of offers linked to asset
            assetCacheEntity.addOffersToPreload(vastXMLContentCopy.getKey());
          }  else {
            String errorMessage = "Cannot find vastCacheEntity inside the hashmap, something is wrong! PreloadOffer id: " +
                    vastXMLContentCopy.getKey();
            DraraTixLog.e(errorMessage);
            ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeUnspecified, errorMessage,
                    DraraTixLog.getLoggedMessages());
          }

          // save offer cache state
          saveCacheJournal(true, true);
          // cache the media vastVideo
          cacheVastVideo(assetKey, vastXMLContent.getVideoURL(), offerKey);
        }

        @Override public void onVastXmlDownloadFailure(String errorTitle) {
          Utils.assertRunningOnMainThread();
          // This uses the entity captured when the download started, not a fresh lookup.
          offerCacheEntity.incrementTagDownloadFailures();
          // The count is checked after the increment, so failures 1 and 2 retry and the third
          // stops. That gives at most three attempts.
          if (offerCacheEntity.getTagDownloadFailures() <= 2) {
            downloadOfferVast(offerKey);
          } else {
            saveCacheJournal(true, false);
          }
        }

        @Override public void onVastXmlParseFailure(String errorTitle, String errorMessage) {
          Utils.assertRunningOnMainThread();
          // increment # of times we've failed to parse a VAST tag
          offerCacheEntity.incrementTagParseFailures();
          ApiHelper.getInstance()
              .sendClientError(DraraTixErrorType.HYPRErrorTypeVastParsingVastTagError, errorMessage,
                  DraraTixLog.getLoggedMessages());
          saveCacheJournal(true, false);
        }
      }, offerId).executeOnExecutor(vastXmlDownloadExecutor, offerCacheEntity.getUrl());
    } else {
      // An offer with no entity or no URL cannot be downloaded, so it is dropped.
      removeOffer(offerId);
      Utils.assertThisShouldNeverBeCalled("OfferCacheEntity or offer url is null for key: " + offerId);
    }
  }

  /**
   * Host method to call on vast video downloads
   * @param assetKey the key of the asset
   * @param url the url of the asset
   * @param offerId the id of the offer
   */
  protected final void cacheVastVideo(final String assetKey, final String url, final String offerId) {
    Utils.assertRunningOnMainThread();
    final AssetCacheEntity assetCacheEntity = getAssetCacheMap().get(assetKey);
    final String assetUrlCopy = url;
    // Nothing happens when the asset is not in the map.
    if (assetCacheEntity != null) {
      // if we discover we have already cached this asset, skip downloading
      if (assetCacheEntity.isCacheComplete()) {
        requestOffersIfIdle();
      // we still need to cache, we may be retrying a previously failed attempt
      } else {
        // on main thread
        new VastVideoDownloadTask(new VastVideoDownloadTask.VastVideoDownloadTaskListener() {

          /**
           * Resolve the asset cache entity
           * @param key the asset key
           * @return the asset cache entity
           */
          private AssetCacheEntity resolveAssetEntity(String key) {
            Utils.assertRunningOnMainThread();
            // if we do not have the original offerKey inside the offerCacheMap
            // it probably means that the offerKey was removed from the offerCacheMap
            // while the asset was downloading; release the downloaded asset
            if (!getOfferCacheMap().containsKey(offerId)) {
              releaseOfferAsset(offerId, key);
              return null;
            }
            // get asset cache entity from the asset cache map
            AssetCacheEntity assetCacheEntity = assetCacheMap.get(key);
            if (assetCacheEntity != null) {
              return assetCacheEntity;
            } else {
              // asset cache entity is no longer in the map, release the asset
              releaseOfferAsset(offerId, key);
              return null;
            }
          }

          @Override
          public void onVastVideoDownloadSuccess(String key, long fileLength) {
            Utils.assertRunningOnMainThread();
            AssetCacheEntity assetCacheEntity = resolveAssetEntity(key);
            if (assetCacheEntity == null) {
              return;
            }
            // check that the cached video is playable before we declare it cached
            boolean isPlayable = true;
            Context ctx = DraraTixHelper.getContext();

            // An unplayable file is deleted and counted as a failure. This path does not retry.
            if (!Utils.isMediaSupported(ctx, DiskLruCacheHelper.getFilePathDiskCache(key, ctx))) {
              removeAssetFromDisk(key);
              String errorMessage = "Video NOT playable with asset key: " + key;
              DraraTixLog.e(errorMessage);
              ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingAssetError, errorMessage,
                      DraraTixLog.getLoggedMessages());
              isPlayable = false;
            }

            if (isPlayable) {
              // when we are here, we successfully cached this item and we want to reset
              // the fact that maybe it used to fail when we downloaded it before
              assetCacheEntity.addOffersToPreload(offerId);
              assetCacheEntity.setLength(fileLength);
              assetCacheEntity.setLastCacheDate(Utils.getCurrentDateAsString());
              assetCacheEntity.setAssetCachingFailures(0);
              assetCacheEntity.setCacheComplete(true);
              requestOffersIfIdle();
            } else {
              assetCacheEntity.incrementAssetCachingFailures();
            }

            saveCacheJournal(false, true);
          }

          @Override public void onVastVideoDownloadFailure(String key) {
            Utils.assertRunningOnMainThread();
            DraraTixLog.w("Error caching vast video of key - " + key);
            AssetCacheEntity assetCacheEntity = resolveAssetEntity(key);
            if (assetCacheEntity == null) {
              return;
            }
            // retry a limited number of times
            assetCacheEntity.incrementAssetCachingFailures();
            // Same limit as for tags: at most three download attempts per run of failures.
            if (assetCacheEntity.getAssetCachingFailures() <= 2) {
              cacheVastVideo(key, url, offerId);
            } else {
              saveCacheJournal(false, true);
            }
          }

          @Override
          public void onVastVideoDownloadAlreadyCached(String key, long fileLength) {
            Utils.assertRunningOnMainThread();
            AssetCacheEntity assetCacheEntity = resolveAssetEntity(key);
            if (assetCacheEntity == null) {
              return;
            }

            // A file already on disk is marked complete only when it was not complete yet. The
            // length and date of a complete entry are kept.
            if (!assetCacheEntity.isCacheComplete()) {
              // if the asset has already been cached but it was not complete then we
              // should set the asset to complete so we can preload ads
              assetCacheEntity.setLength(fileLength);
              assetCacheEntity.setLastCacheDate(Utils.getCurrentDateAsString());
              assetCacheEntity.setAssetCachingFailures(0);
              assetCacheEntity.setCacheComplete(true);
            }
            // The offer is linked even when the asset was already complete.
            assetCacheEntity.addOffersToPreload(offerId);
            requestOffersIfIdle();
            saveCacheJournal(false, true);
          }
        }, assetKey).executeOnExecutor(vastAssetDownloadExecutor, assetUrlCopy);
      }
    }
  }

  // if there are no more items in the VAST XML tag download queue and the asset download queue
  // make sure to request offers to display ads to the user
  private static void requestOffersIfIdle() {
    Utils.assertRunningOnMainThread();
    // Offers are requested only when both download queues are empty and showing ads has begun.
    // This keeps a batch of downloads from causing one request each.
    boolean downloadQueuesIdle = VastXMLDownloadTask.taskInQueue() == 0
        && VastVideoDownloadTask.taskInQueue() == 0;
    if (downloadQueuesIdle && DraraTixOfferHolder.getInstance().isCanShowAdInitiated()) {
      DraraTixOfferHolder ofv = DraraTixOfferHolder.getInstance();
      // A request is made only when no offer is available or the inventory cache is no longer
      // valid.
      boolean canRequest = (!ofv.isOfferAvailable()
          || !ofv.isInventoryCacheValid());
      if (canRequest) {
        DraraTixOfferHolder.getInstance().requestOffers("postCacheRefresh");
      }
    }
  }

  /**
   * Marks an asset incomplete and saves the asset cache journal.
   *
   * @param targetAssetKey asset key to be marked as incomplete
   */
  @Override
  public void setAssetIncomplete(String targetAssetKey) {
    Utils.assertRunningOnMainThread();
    if (getAssetCacheMap() != null) {
      AssetCacheEntity assetCacheEntity = getAssetCacheMap().get(targetAssetKey);
      if (assetCacheEntity != null) {
        // Only the flag changes, and the next retain directive will download the video again.
        assetCacheEntity.setCacheComplete(false);
        saveCacheJournal(false, true);
      }
    }
  }

  /**
   * Clears all cached assets from disk, deletes the cache journals and clears the cache maps
   *
   * @param context application context
   */
  @Override
  public void clearCache(Context context) {
    Utils.assertRunningOnMainThread();
    final Set<String> assetKeys = new HashSet<>();

    // Retrieve all the asset keys that we'll be clearing in our disk
    for (String assetKey : getAssetCacheMap().keySet()) {
      assetKeys.add(assetKey);
    }

    // The asset keys are copied into a set first because the maps are cleared on the main thread
    // right below, before this task gets to run.
    diskIoExecutor.submit(new Runnable() {
      @Override
      public void run() {
        for (String assetKey : assetKeys) {
          try {
            DiskLruCacheHelper.getInstance().removeFromDiskCache(assetKey);
          } catch (IOException ex) {
            DraraTixLog.e("There was an error removing the asset with assetKey: " + assetKey, ex);
          }
        }

        if (!offerCacheSerializer.deleteJournal()) {
          DraraTixLog.d("Error deleting file in internal storage");
        }

        if (!assetCacheSerializer.deleteJournal()) {
          DraraTixLog.d("Error deleting file in internal storage");
        }
      }
    });

    getOfferCacheMap().clear();
    getAssetCacheMap().clear();
    // This save is submitted after the delete task on the same single-thread executor. The
    // journals are therefore deleted first and then rewritten as empty maps, never the other way
    // round.
    saveCacheJournal(true, true);
  }

  /**
   * Default method for saving the cache journal
   */
  protected final void saveCacheJournal(final boolean saveOfferMap, final boolean saveAssetMap) {
    Utils.assertRunningOnMainThread();
    // Saving is skipped while any VAST tag download is queued. Each save serializes the whole
    // maps, so the first save after that queue drains still writes every change made in the
    // meantime.
    if (VastXMLDownloadTask.taskInQueue() > 0) {
      return;
    }

    String cacheJsonOffer = null;
    String cacheJsonAsset = null;

    // The maps are turned into JSON here on the main thread, because they are changed only on that
    // thread. The disk thread then writes these fixed strings and never reads the live maps.
    if (saveOfferMap) {
      Gson gson = new com.google.gson.Gson();
      cacheJsonOffer = gson.toJson(getOfferCacheMap());
    }

    if (saveAssetMap) {
      Gson gson = new com.google.gson.Gson();
      cacheJsonAsset = gson.toJson(getAssetCacheMap());
    }

    final String offerMapJsonCopy = cacheJsonOffer;
    final String assetMapJsonCopy = cacheJsonAsset;

    // take the json data from the map and put it in the disk
    saveJournalFuture = diskIoExecutor.submit(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
          String offerCacheMap = offerMapJsonCopy;
          String assetCacheMap = assetMapJsonCopy;
          // A null string is never written, because each journal is written only when its flag was
          // set and its JSON was built above.
          if (saveOfferMap) {
            offerCacheSerializer.writeJournal(offerCacheMap);
          }

          if (saveAssetMap) {
            assetCacheSerializer.writeJournal(assetCacheMap);
          }
          DraraTixLog.d("Cache Journal saved to file");
          return true;
        } catch (Exception ex) {
          DraraTixLog.e("There was an error saving the cache journal", ex);
          ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingVastTagError,
                  new StringBuilder().append("Failed to save cache journal with exception :").append(ex.getMessage()).toString(),
                  DraraTixLog.getLoggedMessages());
        }
        return false;
      }
    });
  }

  /**
   * Retrieve the path of the asset file if one is stored on disk based on key
   *
   * @param assetKey the key of the asset retrieved from persistent storage
   */
  @Override
  public void pauseAndRetrieveAssetFilePath(final String assetKey,
      final CacheManagerInterface.RetrieveAssetFileListener listener, final Context context) {
    Utils.assertRunningOnMainThread();
    retrieveAssetPathFuture = diskIoExecutor.submit(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        String path = null;
        try {
          // This task pauses its own executor. Disk tasks queued after it, such as saves and
          // removals, wait until resumeDiskIOExecutor is called.
          pauseDiskIOExecutor();
          if (DiskLruCacheHelper.getInstance().containsKeyDiskCache(assetKey)) {
            DiskLruCacheHelper.getInstance();
            path = DiskLruCacheHelper.getFilePathDiskCache(assetKey, context);
          }
        } finally {
          // The listener is always called on the main thread, even if the lookup throws. A null
          // path means the key is not in the disk cache.
          final String pathCopy = path;
          handler.post(new Runnable() {
            @Override
            public void run() {
              listener.onResult(pathCopy);
            }
          });
        }
        return true;
      }
    });
  }

  private void removeAssetFromDisk(final String assetKey) {
    Utils.assertRunningOnMainThread();
    DraraTixLog.d("Removing asset from disk with key: " + assetKey);
    removeAssetFuture = diskIoExecutor.submit(new Callable<Boolean>() {
      @Override public Boolean call() throws Exception {
        try {
          DiskLruCacheHelper.getInstance().removeFromDiskCache(assetKey);
          return true;
        } catch (IOException ex) {
          DraraTixLog.e("There was an error removing the asset with assetKey: " + assetKey, ex);

          ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingVastTagError,
                  new StringBuilder().append("Failed to remove asset with exception :").append(ex.getMessage()).toString(),
                  DraraTixLog.getLoggedMessages());
        }
        return false;
      }
    });
  }

  /**
   * Pause disk IO executor
   */
  @Override
  public void pauseDiskIOExecutor() {
    diskIoExecutor.pause();
  }

  /**
   * Resumes the disk IO executor thread
   */
  @Override
  public void resumeDiskIOExecutor() {
    diskIoExecutor.resume();
  }

  /**
   * Getter for offerCacheMap that will hold the map of OfferCacheEntities
   *
   * @return offerCacheMap
   */
  public LinkedHashMap<String, OfferCacheEntity> getOfferCacheMap() {
    Utils.assertRunningOnMainThread();
    return offerCacheMap;
  }

  public LinkedHashMap<String, AssetCacheEntity> getAssetCacheMap() {
    Utils.assertRunningOnMainThread();
    return assetCacheMap;
  }

  private void setOfferCacheMap(LinkedHashMap<String, OfferCacheEntity> offerCacheMap) {
    Utils.assertRunningOnMainThread();
    this.offerCacheMap = offerCacheMap;
  }

  private void setAssetCacheMap(LinkedHashMap<String, AssetCacheEntity> assetCacheMap) {
    Utils.assertRunningOnMainThread();
    this.assetCacheMap = assetCacheMap;
  }

  final void setCacheJournalLoaded(boolean cacheJournalLoaded) {
    Utils.assertRunningOnMainThread();
    this.cacheJournalLoaded = cacheJournalLoaded;
  }

  /**
   * Stops the download queue of vast xml files and vast video assets on main thread
   */
  public void stopDownloadQueue() {
    Utils.assertRunningOnMainThread();
    VastXMLDownloadTask.cancelAllTasks();
    VastVideoDownloadTask.cancelAllTasks();
  }

  /**
   * Called on the main thread after the loaded maps are in place, including when a journal failed
   * to load.
   */
  public interface CacheLoadListener {
    void onCacheJournalLoaded();
  }
}
