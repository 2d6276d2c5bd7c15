package com.draratix.android;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTix;

/**
 * Caches the consent status and forwards changes to DraraTix.
 */
class ConsentStatusHolder {
    /**
     * Lazily created on first access with no locking, so it relies on callers staying on one
     * thread.
     */
    private static ConsentStatusHolder holder = null;

    static ConsentStatusHolder getInstance() {
        if (holder == null) {
            holder = new ConsentStatusHolder();
        }
        return holder;
    }

    private ConsentStatusHolder() { }

    private ConsentStatus consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN;

    ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    void setConsentStatus(ConsentStatus consentStatus) {
        // DraraTix is only told about a real change; setting the same status again makes no SDK
        // call.
        if (this.consentStatus != consentStatus) {
            // The SDK is updated before the cached value, so the cache matches what was last sent.
            DraraTix.INSTANCE.setConsentStatus(consentStatus);
            this.consentStatus = consentStatus;
        }
    }
}
