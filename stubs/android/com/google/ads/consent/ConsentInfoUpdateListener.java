// Stand-in for the Google consent SDK (com.google.android.ads.consent:consent-library), which can't be had here:
// the callbacks of a consent info update.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
