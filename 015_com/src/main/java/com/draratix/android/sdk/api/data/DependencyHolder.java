/*
 * Holds one process-wide ApiHelper in an eagerly created singleton that the parsers in this
 * package read to validate URLs; it is null until setApiHelper runs.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.ApiHelper;

public class DependencyHolder {

    private static DependencyHolder instance = new DependencyHolder();

    public static DependencyHolder getInstance() {
        return instance;
    }

    private ApiHelper apiHelper;

    public ApiHelper getApiHelper() {
        return apiHelper;
    }

    public void setApiHelper(ApiHelper apiHelper) {
        this.apiHelper = apiHelper;
    }

}
