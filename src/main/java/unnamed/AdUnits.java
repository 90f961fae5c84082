/*
 * Static catalogue of the app's ad placements: two native ad queues, a full-size one and a card
 * one, and six named holders over them that AdManager.obtain registers. The card queue backs the
 * main and article card holders, and the full queue backs the other four. Unit IDs are read from
 * string resources, switched to test resources when debugMode is true.
 */
package unnamed;

import com.mivelor.zodiac.R;

import kotlin.jvm.internal.Intrinsics;

import com.mivelor.zodiac.ZodiacApp;

public final class AdUnits {

    public static final AdUnits instance = new AdUnits();

    /**
     * A compile-time false, so the production resources are chosen for both queues and for the
     * reward unit.
     */
    private static final boolean debugMode = false;


    /**
     * Resolved during class initialization through the application instance, so the app object
     * must exist before anything first touches AdUnits.
     */
    private static final AdQueue fullAd = new AdQueue(
            debugMode ? ZodiacApp.Companion.getInstance().getString(R.string.ad_unit_id_test) : ZodiacApp.Companion.getInstance().getString(R.string.ad_unit_id_1),
            true,
            "#FULL",
            AdType.NATIVE,
            ChoicePosition.TOP_LEFT, null, null, null, 224, null
    );

    private static final AdQueue cardAd = new AdQueue(
            debugMode ? ZodiacApp.Companion.getInstance().getString(R.string.ad_unit_id_test) : ZodiacApp.Companion.getInstance().getString(R.string.ad_unit_id_2),
            true,
            "#CARD",
            AdType.NATIVE,
            ChoicePosition.TOP_RIGHT,
            null, null, null, 224, null
    );

    private static final AdHolder splashHolder = new AdHolder("splash", fullAd, 0, 4, null);

    private static final AdHolder mainHolder = new AdHolder("main", cardAd, 0, 4, null);

    private static final AdHolder moduleHolder = new AdHolder("module", fullAd, 0, 4, null);

    private static final AdHolder articleExitHolder = new AdHolder("article_exit", fullAd, 0, 4, null);

    /**
     * The two article holders pass 180000L, three minutes in milliseconds, through the
     * three-argument constructor; the others use the form with 0, 4 and null.
     */
    private static final AdHolder articleCardHolder = new AdHolder("article_card", cardAd, 180000L);

    private static final AdHolder articleGalleryHolder = new AdHolder("article_gallery", fullAd, 180000L);

    public final AdQueue getFullAd() {
        return fullAd;
    }

    public final AdQueue getCardAd() {
        return cardAd;
    }

    public final AdHolder getSplashHolder() {
        return splashHolder;
    }

    public final AdHolder getMainHolder() {
        return mainHolder;
    }

    public final AdHolder getModuleHolder() {
        return moduleHolder;
    }

    public final AdHolder getArticleExitHolder() {
        return articleExitHolder;
    }

    public final AdHolder getArticleCardHolder() {
        return articleCardHolder;
    }

    public final AdHolder getArticleGalleryHolder() {
        return articleGalleryHolder;
    }

    /**
     * Not tied to any queue or holder here; the resource is resolved on each call.
     */
    public final String getRewardUnitId() {

        String string = ZodiacApp.Companion.getInstance().getString(debugMode ? R.string.ad_unit_id_reward_test : R.string.ad_unit_id_reward);
        Intrinsics.checkNotNullExpressionValue(string, "ZodiacApp.instance.getSt\u2026reward_unit_id\n        })");
        return string;
    }

    private AdUnits() {
    }
}
