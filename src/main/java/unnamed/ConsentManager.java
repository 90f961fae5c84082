package unnamed;

import com.mivelor.zodiac.R;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.google.ads.consent.ConsentInformation;

import java.util.Date;
import java.util.TimeZone;

/**
 * Decides whether personalized ads may be served, from stored consent or a local fallback.
 */
public final class ConsentManager {
    public static final ConsentManager instance = new ConsentManager();

    public final void requestConsent(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        //only request when no consent status is stored yet
        if (ConsentStore.INSTANCE.getGdprConsent() != null) {
            return;
        }
        ConsentInformation consent = ConsentInformation.getInstance(context);
        consent.requestConsentInfoUpdate(new String[]{context.getString(R.string.admob_publisher_id)},new ConsentUpdateListener(consent));
    }

    public final boolean isPersonalized() {
        if (ConsentStore.INSTANCE.getGdprConsent() != null) {
            //consent is provided, return stored settings
            return ConsentStore.INSTANCE.isGdprFree();
        }
        //consent is not required
        //if user is in non-europe area -> serve with personalized ads
        return !isInEuropeanTimeZone();
    }

    private ConsentManager() {
    }

    /**
     * True when the current UTC offset, including daylight saving, is between 0 and +3 hours; e.g.
     * UTC+2 gives 2.0, true; UTC-5 gives -5.0, false.
     */
    private boolean isInEuropeanTimeZone() {
        double offsetHours = TimeZone.getDefault().getOffset(new Date().getTime()) / 3600000.0;
        return 0.0 <= offsetHours && offsetHours <= 3.0;
    }
}
