package unnamed

import com.mivelor.zodiac.view.activity.RatingActivity

/**
 * Asks for a rating when one is due: the user has not rated yet (score 0), has not given up on the
 * store three times, and the rating will (RatingPrefs, 80 at first, reset when RatingActivity
 * opens, raised by likes and shares) has reached the threshold.
 */
object ReviewPrompter {

    /**
     * This equals the starting will, so on a fresh install the first prompt call already opens
     * RatingActivity.
     */
    private const val RATING_WILL_THRESHOLD = 80

    @JvmStatic
    fun prompt(activity: ZodiacBaseActivity) {
        if (RatingPrefs.getRatingScore() == 0 && RatingPrefs.getRatingGiveUp() < 3 &&
                RatingPrefs.getRatingWill() >= RATING_WILL_THRESHOLD) {
            activity.navigateTo(RatingActivity::class.java)
        }
    }
}
