/*
 * Central ad coordinator with one shared instance, created by the first obtain call with six ad
 * holders from AdUnits already registered. It tracks those holders and the distinct ad queues they
 * point at. initialize applies the non-personalized choice to every holder, asks ConsentManager
 * for consent and starts the Mobile Ads SDK. loadAds then builds one slot per queue and starts its
 * request, and interstitial requests are built by createAdRequest, whose npa extra follows the
 * current consent. release empties cached ads and unloads queues but keeps registrations, whereas
 * clearAll forgets them without touching their ads.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.NoWhenBranchMatchedException;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdManager {

    public static final Companion companion = new Companion(null);
    /**
     * Null until Companion.obtain first runs or setInstance assigns it; getInstance returns this
     * raw value, so callers that need a guaranteed instance go through obtain.
     */
    private static AdManager instance;
    /**
     * Set by initialize and never cleared in this class; loadAds does not check it.
     */
    private boolean initialized;
    /**
     * When true, initialize disables every registered holder and loadAds returns without creating
     * any slot.
     */
    private boolean nonPersonalized;

    /**
     * Insertion-ordered; holder names are unique here because registerHolder rejects a repeated
     * name.
     */
    private final Set<AdHolder> holders = new LinkedHashSet<>();
    /**
     * Filled only by registerHolder from each holder's getAdUnit; loadAds iterates it, so its
     * order decides the order of requests.
     */
    private final Set<AdQueue> queues = new LinkedHashSet<>();

    public static final void setInstance(AdManager adManager) {
        instance = adManager;
    }

    public static final AdManager getInstance() {
        return instance;
    }

    public final void initialize(Context context, String admobAppId, boolean nonPersonalized) {

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(admobAppId, "admobAppId");

        // Marked initialized before consent and SDK startup, so isInitialized is already true if
        // either call below throws.
        initialized = true;

        //objectives: 1.Request personalized consent if required 2.Initialize Mobile ads
        this.nonPersonalized = nonPersonalized;
        // Only holders registered before this call are affected; a holder registered later keeps
        // its own disabled state.
        for (AdHolder holder : holders) {
            holder.setDisabled(this.nonPersonalized);
        }
        // Nothing is requested when a consent status is already stored; otherwise
        // ConsentUpdateListener later writes the outcome to ConsentStore.
        ConsentManager.instance.requestConsent(context);
        MobileAds.initialize(context, admobAppId);
    }

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * True when stored consent grants it, or, with nothing stored, when the device's current UTC
     * offset falls outside 0 to 3 hours; e.g. an offset of +1 hour with nothing stored gives
     * false.
     */
    public final boolean canShowPersonalizedAds() {
        return ConsentManager.instance.isPersonalized();
    }

    public final boolean isNonPersonalized() {
        return nonPersonalized;
    }

  private AdManager() {
  }

  public final AdRequest createAdRequest() {

    Bundle extras = new Bundle();
    boolean canShow = canShowPersonalizedAds();
    // npa is the AdMob network extra for non-personalized ads: "1" when personalized ads are not
    // allowed, "0" when they are; it is reread on every call, so a consent change reaches the next
    // request.
    extras.putString("npa", canShow ? "0" : "1");
    AdRequest adRequest = new AdRequest.Builder()
        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
        .addTestDevice("4BB8DA742B3EB89386B6A4C78CFA351C")
        .addTestDevice("71EC1A2B9137F893FF717216D80E49B0")
        .addTestDevice("DBB394A6EF765BEC469A3967217DF4A1")
        .addTestDevice("AAF2947DB7B729875FEF7032B3F58444")
        .addTestDevice("AB9808B54E4A1F84405E38031EF015B2")
        .build();
    // Kotlin null check on the built request; it throws if build() returned null.
    Intrinsics.checkNotNullExpressionValue(adRequest, "AdRequest.Builder()\n    \u20266683\n            .build()");
    return adRequest;
  }

    public final void registerHolder(AdHolder adHolder) {

        Intrinsics.checkNotNullParameter(adHolder, "holder");
        // Names are checked by linear scan before anything is added, so a rejected holder leaves
        // both sets unchanged; e.g. a second holder named "main" throws IllegalArgumentException.
        for (AdHolder cur : holders) {
            if (Intrinsics.areEqual(cur.getName(), adHolder.getName())) {
                throw new IllegalArgumentException("holder name '" + adHolder.getName() + "' already registered!");
            }
        }
        holders.add(adHolder);
        AdQueue adQueue = adHolder.getAdUnit();
        // A queue already present is dropped to null and skipped, so a queue shared by several
        // holders is stored once and loaded once.
        if (queues.contains(adQueue)) {
            adQueue = null;
        }
        if (adQueue != null) {
            queues.add(adQueue);
        }
    }

    public final void loadAds(Context context) {

        Intrinsics.checkNotNullParameter(context, "context");
        //Not load ad if non personalized required
        if (nonPersonalized) return;
        // Each call builds fresh slots and replaces every queue's slot, so calling it twice issues
        // two requests per queue.
        for (AdQueue adQueue : queues) {

            AdSlot adSlot;
            // Only NATIVE and INSERT are handled; any other AdType value reaches the default
            // branch and throws NoWhenBranchMatchedException.
            switch (adQueue.getType()) {
                case NATIVE:
                    adSlot = new NativeAdSlot(adQueue.getId(), context, adQueue.getChoice());
                    break;
                case INSERT:
                    adSlot = new InterstitialSlot(adQueue.getId(), context);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            // Callbacks are wired before load() because load may notify request-sent at once, as
            // InterstitialSlot does.
            adSlot.setOnRequestSent(adQueue.getOnAdRequestSend());
            adSlot.setOnRequestFailed(adQueue.getOnAdRequestFail());
            // The loaded callback posts a QueueEvent and stores the elapsed value on the queue's
            // slot.
            adSlot.setOnLoaded(new QueueTimeCallback(adQueue));
            adSlot.load();
            // setSlot runs right after load() starts the request; QueueTimeCallback reads the slot
            // back through the queue when the ad arrives.
            adQueue.setSlot(adSlot);
        }
    }

    /**
     * Drops registrations only; cached ads and loaded slots are left as they are, and release has
     * nothing left to reach after this.
     */
    public final void clearAll() {
        holders.clear();
        queues.clear();
    }

    /**
     * Holders and queues stay registered, so loadAds can refill them afterwards.
     */
    public final void release() {
        for (AdHolder adHolder : holders) {
            adHolder.clearCachedAd();
        }
        for (AdQueue adQueue : queues) {
            adQueue.unload();
        }
    }

    /** Kotlin callers name obtain() on the class: forwards to the companion. */
    public static AdManager obtain() {
        return companion.obtain();
    }

    public static final class Companion {
        /**
         * Builds the shared manager lazily on the first call; later calls return the existing one,
         * including one supplied earlier through setInstance.
         */
        public final AdManager obtain() {
            if (AdManager.getInstance() == null) {
                AdManager manager = new AdManager(null);
                // The app's ad holders (AdUnits) are registered with the shared instance as it is
                // created, so initialize, loadAds and release reach them and their queues.
                AdUnits units = AdUnits.instance;
                manager.registerHolder(units.getSplashHolder());
                manager.registerHolder(units.getMainHolder());
                manager.registerHolder(units.getModuleHolder());
                manager.registerHolder(units.getArticleExitHolder());
                manager.registerHolder(units.getArticleCardHolder());
                manager.registerHolder(units.getArticleGalleryHolder());
                // Published only after all six holders are registered, so a manager from this path
                // already holds them all.
                AdManager.setInstance(manager);
            }
            AdManager instance = AdManager.getInstance();
            if (instance == null) {
                Intrinsics.throwNpe();
            }
            return instance;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Public bridge to the private constructor; the marker argument is ignored, and obtain passes
     * null.
     */
    public AdManager(DefaultConstructorMarker marker) {
        this();
    }
}
