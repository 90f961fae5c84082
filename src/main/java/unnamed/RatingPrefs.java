/*
 * Reads and writes rating state in Prefs: a feedback email, a score, a timestamp, a will value and
 * a give-up count. Each getter reads Prefs with its default, and each setter writes Prefs plus a
 * matching private static field.
 */
package unnamed;

public final class RatingPrefs {
    private RatingPrefs() {
    }

    public static final String getFeedbackEmail() {
        String s = Prefs.getString("rating_feedback_email", "");
        return s;
    }

    public static final int getRatingScore() {
        return Prefs.getInt("rating_score", 0);
    }

    public static final void setRatingScore(int i) {
        ratingScore = i;
        Prefs.putInt("rating_score", i);
    }

    public static final long getRatingTimestamp() {
        return Prefs.getLong("rating_timestamp", 0L);
    }

    public static final void setRatingTimestamp(long l) {
        ratingTimestamp = l;
        Prefs.putLong("rating_timestamp", l);
    }

    public static final int getRatingWill() {
        // 80 is returned when nothing is stored under this key.
        return Prefs.getInt("rating_will", 80);
    }

    public static final void setRatingWill(int i) {
        ratingWill = i;
        Prefs.putInt("rating_will", i);
    }

    public static final int getRatingGiveUp() {
        return Prefs.getInt("rating_giveup", 0);
    }

    public static final void setRatingGiveUp(int i) {
        ratingGiveUp = i;
        Prefs.putInt("rating_giveup", i);
    }

    public static final RatingPrefs INSTANCE = new RatingPrefs();
    private static String feedbackEmail = "";
    private static int ratingScore;
    private static long ratingTimestamp;
    private static int ratingWill;
    private static int ratingGiveUp;

    static  {
        // Runs after the field declarations, so the cached ratingWill starts at the same 80 that
        // getRatingWill falls back to.
        ratingWill = 80;
    }
}
