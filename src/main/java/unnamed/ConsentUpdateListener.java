package unnamed;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Writes the consent update result into ConsentStore.
 */
public final class ConsentUpdateListener implements ConsentInfoUpdateListener {

    final ConsentInformation information;

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        Intrinsics.checkParameterIsNotNull(consentStatus, "consentStatus");
        // When this check is false, the stored status is forced to PERSONALIZED.
        if (information.e()) {
            ConsentStore.instance.setConsentStatus(consentStatus.name());
            switch (consentStatus) {
                case PERSONALIZED:
                    ConsentStore.instance.setPersonalized(true);
                    return;
                case NON_PERSONALIZED:
                    ConsentStore.instance.setPersonalized(false);
                    return;
                // Any other status is pushed back to the consent SDK as NON_PERSONALIZED and
                // stored as not personalized, though the stored name keeps the original status.
                default:
                    information.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                    ConsentStore.instance.setPersonalized(false);
                    return;
            }
        }
        ConsentStore.instance.setConsentStatus(ConsentStatus.PERSONALIZED.name());
        ConsentStore.instance.setPersonalized(true);
    }

    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription) {
        Intrinsics.checkParameterIsNotNull(errorDescription, "errorDescription");
        // On failure no status is stored, so requestConsent will try again next time.
        ConsentStore.instance.setPersonalized(true);
    }

    ConsentUpdateListener(ConsentInformation consentInformation) {
        information = consentInformation;
    }

}
