/*
 * Holds one shared offer holder and one API helper in a single eagerly created instance, so code
 * that sets them and code that reads them meet through getInstance.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.DraraTixOfferHolder;

/**
 * A dependency container. Objects will be referenced here to access them from different places.
 */
public class DependencyHolder {

    /**
     * Created when the class loads; both fields stay null until their setter runs, and each setter
     * replaces any earlier value.
     */
    private static DependencyHolder instance = new DependencyHolder();
    private DraraTixOfferHolder draraTixOfferHolder;
    private ApiHelper apiHelper;

    public static DependencyHolder getInstance() {
        return instance;
    }

    public DraraTixOfferHolder getDraraTixOfferHolder() {
        return draraTixOfferHolder;
    }

    public void setDraraTixOfferHolder(DraraTixOfferHolder draraTixOfferHolder) {
        this.draraTixOfferHolder = draraTixOfferHolder;
    }

    public ApiHelper getApiHelper() {
        return apiHelper;
    }

    public void setApiHelper(ApiHelper apiHelper) {
        this.apiHelper = apiHelper;
    }
}
