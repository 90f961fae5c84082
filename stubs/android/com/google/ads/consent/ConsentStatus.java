// Stand-in for the Google consent SDK (com.google.android.ads.consent:consent-library), which can't be had here:
// the user's consent for ads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
