/*
 * Process-wide holder for the offer holder and ApiHelper: whoever sets them makes them reachable
 * through getInstance, and each getter returns null until its setter has run.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.DraraTixOfferHolder;

/**
 * Singleton used for holding references to DI'ed dependencies.
 */
public class DependencyHolder {

    /**
     * Created eagerly when the class loads, so getInstance needs no null check or locking.
     */
    private static DependencyHolder instance = new DependencyHolder();
    private DraraTixOfferHolder offerHolder;
    private ApiHelper apiHelper;

    public static DependencyHolder getInstance() {
        return instance;
    }

    public DraraTixOfferHolder getDraraTixOfferHolder() {
        return offerHolder;
    }

    public void setDraraTixOfferHolder(DraraTixOfferHolder offerHolder) {
        this.offerHolder = offerHolder;
    }

    public ApiHelper getApiHelper() {
        return this.apiHelper;
    }

    public void setApiHelper(ApiHelper apiHelper) {
        this.apiHelper = apiHelper;
    }
}
