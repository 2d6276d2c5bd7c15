// A stand-in for the host's MediationAdLoadCallback in its newer form: 19.0.1's interface plus
// onFailure(AdError), which hands the error's message on to 19.0.1's onFailure(String).
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(String error);

    default void onFailure(AdError adError) {
        onFailure(adError.getMessage());
    }
}
