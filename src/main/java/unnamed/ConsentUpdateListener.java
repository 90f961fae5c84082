/*
 * Receives the consent SDK's answer and writes the result into ConsentStore, which ConsentManager
 * reads later.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public final class ConsentUpdateListener implements ConsentInfoUpdateListener {

    final ConsentInformation information;

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        Intrinsics.checkNotNullParameter(consentStatus, "consentStatus");
        // Only EEA or unknown locations keep the returned status; e.g. UNKNOWN stores the name
        // "UNKNOWN", forces NON_PERSONALIZED on the SDK and records no personalized consent.
        if (information.isRequestLocationInEeaOrUnknown()) {
            ConsentStore.INSTANCE.setGdprConsent(consentStatus.name());
            switch (consentStatus) {
                case PERSONALIZED:
                    ConsentStore.INSTANCE.setGdprFree(true);
                    return;
                case NON_PERSONALIZED:
                    ConsentStore.INSTANCE.setGdprFree(false);
                    return;
                default:
                    information.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                    ConsentStore.INSTANCE.setGdprFree(false);
                    return;
            }
        }
        // Outside the EEA the stored answer is always PERSONALIZED with the flag set, whatever
        // status arrived.
        ConsentStore.INSTANCE.setGdprConsent(ConsentStatus.PERSONALIZED.name());
        ConsentStore.INSTANCE.setGdprFree(true);
    }

    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription) {
        Intrinsics.checkNotNullParameter(errorDescription, "errorDescription");
        // Only the flag is written; with no stored status, ConsentManager requests again next time
        // and isPersonalized still falls back to the time-zone check.
        ConsentStore.INSTANCE.setGdprFree(true);
    }

    ConsentUpdateListener(ConsentInformation consentInformation) {
        information = consentInformation;
    }

}
