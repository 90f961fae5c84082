/*
 * Keeps one process-wide native ad from the Audience Network SDK and hands it to callers, reusing
 * it until an impression is logged and otherwise loading a new one. showAd is the entry point: it
 * checks cachedAd with isAdUsable, then either invokes the callback at once with the cached ad or
 * goes through loadAd. loadAd's listener caches the ad on success and reports each outcome to the
 * callback and to Analytics. The callback's boolean is true when an ad is ready and false when
 * loading failed. When adsDisabled is true, every public method does nothing or returns null, and
 * no callback is invoked.
 */
package unnamed;

import com.mivelor.zodiac.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.os.Bundle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.mivelor.zodiac.ZodiacApp;

public final class FacebookAdManager {
    public static final Companion Companion = new Companion(null);
    /**
     * Read once from the app's resources in the static initializer, before instance is created;
     * every ad that loadAd builds uses this placement.
     */
    private static final String placementId;
    private static final FacebookAdManager instance;
    private FacebookNativeAd cachedAd;
    /**
     * Set from AppUtils.hasAccount() once, when the static initializer builds the singleton, so a
     * later change in its result is not seen by this instance.
     */
    private final boolean adsDisabled = AppUtils.INSTANCE.hasAccount();

    private FacebookAdManager() {
    }

    static {
        String string = ZodiacApp.Companion.getInstance().getResources().getString(R.string.audience_placement_id);
        Intrinsics.checkNotNullExpressionValue(string, "ZodiacApp.instance.resou\u2026ng.audience_placement_id)");
        placementId = string;
        instance = new FacebookAdManager();
    }

    public static final FacebookAdManager getInstance() {
        return instance;
    }

    protected final void setCachedAd(FacebookNativeAd facebookNativeAd) {
        this.cachedAd = facebookNativeAd;
    }

    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Skips SDK setup when ads are off or the SDK reports it is already initialized, so
        // repeated calls do not register the test devices again.
        if (!this.adsDisabled && !AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context).initialize();
            AdSettings.addTestDevice("TEST_DEVICE_ID_1");
            AdSettings.addTestDevice("TEST_DEVICE_ID_2");
            AdSettings.addTestDevice("TEST_DEVICE_ID_3");
            AdSettings.addTestDevice("TEST_DEVICE_ID_4");
        }
    }

    /**
     * Each placement's name() becomes the suffix of analytics event names, for example
     * ad_fb_reuse_SPLASH or ad_fb_load_fail_ARTICLE.
     */
    public enum AdPlacement {
        SPLASH,
        ARTICLE
    }

    /**
     * Returns cachedAd only when it passes isAdUsable, and null when ads are off, nothing is
     * cached, or the cached ad is no longer usable; it never starts a load.
     */
    public final FacebookNativeAd getLoadedAd() {
        FacebookNativeAd facebookNativeAd;
        if (this.adsDisabled) {
            facebookNativeAd = null;
        } else {
            FacebookNativeAd facebookNativeAd2 = this.cachedAd;
            facebookNativeAd = (facebookNativeAd2 == null || !isAdUsable(facebookNativeAd2)) ? null : facebookNativeAd2;
        }
        return facebookNativeAd;
    }

    /**
     * Usable means loaded, not invalidated by the SDK, and not yet flagged as registered; the load
     * listener sets that flag when an impression is logged, so an ad that has been shown is not
     * handed out again.
     */
    private final boolean isAdUsable(FacebookNativeAd facebookNativeAd) {
        return facebookNativeAd.isAdLoaded() && !facebookNativeAd.isAdInvalidated() && !facebookNativeAd.getRegistered();
    }

    public final void showAd(AdPlacement adPlacement, Function2<? super FacebookNativeAd, ? super Boolean, Unit> callback) {
        Intrinsics.checkNotNullParameter(adPlacement, "position");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // With ads off the method returns without invoking the callback, so the caller gets no
        // reply at all.
        if (!this.adsDisabled) {
            FacebookNativeAd facebookNativeAd = this.cachedAd;
            if (facebookNativeAd == null || !isAdUsable(facebookNativeAd)) {
                loadAd(adPlacement, callback);
                return;
            }
            // A reused ad is reported as (ad, true) synchronously, on the calling thread.
            Analytics.INSTANCE.logEvent("ad_fb_reuse_" + adPlacement.name());
            callback.invoke(facebookNativeAd, true);
        }
    }

    /**
     * Each call creates a new ad object; only a successful load replaces cachedAd, so after a
     * failure the previous cached ad stays in place.
     */
    private final void loadAd(AdPlacement adPlacement, Function2<? super FacebookNativeAd, ? super Boolean, Unit> callback) {
        if (!this.adsDisabled) {
            Analytics.INSTANCE.logEvent("ad_fb_load_from_" + adPlacement.name());
            long currentTimeMillis = System.currentTimeMillis();
            Context applicationContext = ZodiacApp.Companion.getInstance().getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "ZodiacApp.instance.applicationContext");
            FacebookNativeAd facebookNativeAd = new FacebookNativeAd(applicationContext, placementId);
            facebookNativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    Intrinsics.checkNotNullParameter(ad, "ad");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Intrinsics.checkNotNullParameter(ad, "failed");
                    Intrinsics.checkNotNullParameter(adError, "error");
                    // On failure the callback receives the unloaded ad object with false, and
                    // cachedAd is left unchanged.
                    callback.invoke(facebookNativeAd, false);
                    Analytics.INSTANCE.logEvent("ad_fb_load_fail_" + adPlacement.name());
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Intrinsics.checkNotNullParameter(ad, "clicked");
                    Analytics.INSTANCE.logEvent("ad_fb_click_" + adPlacement.name());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Intrinsics.checkNotNullParameter(ad, "loaded");
                    // Only a FacebookNativeAd is cached and delivered; any other Ad type is logged
                    // as an exception, and the callback is never invoked for this load.
                    if (ad instanceof FacebookNativeAd) {
                        FacebookAdManager.this.setCachedAd((FacebookNativeAd) ad);
                        Bundle bundle = new Bundle();
                        // Elapsed load time in milliseconds: a start at 1000 and a load at 1850
                        // logs time = 850.
                        bundle.putLong("time", System.currentTimeMillis() - currentTimeMillis);
                        Analytics.INSTANCE.logEvent("ad_fb_load_succ_" + adPlacement.name(), bundle);
                        Analytics.INSTANCE.logEvent("ad_fb_fresh_" + adPlacement.name());
                        callback.invoke((FacebookNativeAd) ad, true);
                        return;
                    }
                    Analytics.INSTANCE.logException(new IllegalStateException("unknown type of ad is loaded"));
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Intrinsics.checkNotNullParameter(ad, "impressed");
                    // Marking the ad as registered on its impression makes isAdUsable reject it,
                    // so the next showAd loads a new ad instead of reusing this one.
                    facebookNativeAd.setRegistered(true);
                    Analytics.INSTANCE.logEvent("ad_fb_shown_" + adPlacement.name());
                }
            });
            // Cleared before loading so that the new ad counts as reusable until its impression.
            facebookNativeAd.setRegistered(false);
            facebookNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        }
    }

    /**
     * Destroys the cached ad only if it has logged an impression; a cached ad that was never shown
     * is left alive for reuse. Exceptions from the SDK are logged rather than thrown.
     */
    public final void destroy() {
        if (!this.adsDisabled) {
            try {
                FacebookNativeAd facebookNativeAd = this.cachedAd;
                if (facebookNativeAd != null && facebookNativeAd.getRegistered()) {
                    facebookNativeAd.destroy();
                }
            } catch (Exception e) {
                Analytics.INSTANCE.logException(e);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final FacebookAdManager getInstance() {
            return FacebookAdManager.getInstance();
        }
    }
}
