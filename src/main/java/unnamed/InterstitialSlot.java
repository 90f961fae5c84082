/*
 * Interstitial implementation of AdSlot: each load creates a fresh InterstitialAd for the stored
 * unit ID, replacing any previous one, and maps its listener events onto the base class's notify
 * methods.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * interstitial ads slot
 * */
public final class InterstitialSlot extends AdSlot {

    private final String adUnitId;
    private final Context context;
    private InterstitialAd interstitial;

    @Override
    public void load() {
        interstitial = new InterstitialAd(context);
        if (interstitial == null) {
            Intrinsics.throwNpe();
        }
        interstitial.setAdUnitId(adUnitId);
        if (interstitial == null) {
            Intrinsics.throwNpe();
        }
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                // elapsed is measured from the request time set in load; e.g. sent at 10,000 ms
                // and loaded at 10,750 gives notifyLoaded(750), then the timestamp becomes 10,750,
                // replacing any value the loaded callback stored.
                long currentTimeMillis = System.currentTimeMillis();
                notifyLoaded(currentTimeMillis - getTimestamp());
                setTimestamp(currentTimeMillis);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A zero timestamp keeps isExpired false for this slot.
                setTimestamp(0);
                notifyRequestFailed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                notifyImpression();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                notifyClicked();
            }
        });
        // The timestamp and onRequestSent are set before the request is sent, so elapsed times
        // start at request time.
        setTimestamp(System.currentTimeMillis());
        notifyRequestSent();
        if (interstitial == null) {
            Intrinsics.throwNpe();
        }
        // obtain may create the shared AdManager if none exists yet; the request carries the
        // current npa setting.
        interstitial.loadAd(AdManager.companion.obtain().createAdRequest());
    }

    public InterstitialSlot(String id, Context context) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(context, "context");
        adUnitId = id;
        this.context = context;
    }
}
