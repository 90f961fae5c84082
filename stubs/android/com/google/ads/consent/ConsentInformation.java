// Stand-in for the Google consent SDK (com.google.android.ads.consent:consent-library), which can't be had here:
// the consent state. The request is not from the EEA, so an update answers the current status
// (UNKNOWN until one is set) on the main looper and isRequestLocationInEeaOrUnknown is false.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus status = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }

    public synchronized ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    /**
     * Kept in memory only; the SDK stores it across restarts.
     */
    public synchronized void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }
}
