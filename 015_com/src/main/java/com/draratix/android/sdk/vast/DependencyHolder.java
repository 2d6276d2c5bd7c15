/*
 * Keeps one shared ApiHelper and CacheManager in an eagerly built singleton so other code can read
 * them after they are set. Each getter returns null until its setter runs.
 */
package com.draratix.android.sdk.vast;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.CacheManager;

public class DependencyHolder {

    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static DependencyHolder instance = new DependencyHolder();
    private ApiHelper apiHelper;
    private CacheManager cacheManager;

    public static DependencyHolder getInstance() {
        return instance;
    }

    public ApiHelper getApiHelper() {
        return apiHelper;
    }

    public void setApiHelper(ApiHelper apiHelper) {
        this.apiHelper = apiHelper;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }
}
