package unnamed;

/**
 * The getters read Prefs. The static fields only mirror the last value set.
 */
public final class RatingPrefs {
    private RatingPrefs() {
    }

    /**
     * No setter here, so the value comes only from whatever else writes this key. It defaults to
     * "".
     */
    public final String getFeedbackEmail() {
        String s = Prefs.getString("rating_feedback_email", "");
        return s;
    }

    public final int getRatingScore() {
        return Prefs.getInt("rating_score", 0);
    }

    public final void setRatingScore(int i) {
        ratingScore = i;
        Prefs.putInt("rating_score", i);
    }

    public final long getRatingTimestamp() {
        return Prefs.getLong("rating_timestamp", 0L);
    }

    public final void setRatingTimestamp(long l) {
        ratingTimestamp = l;
        Prefs.putLong("rating_timestamp", l);
    }

    /**
     * The default of 80 matches the static initializer below. Change both together.
     */
    public final int getRatingWill() {
        return Prefs.getInt("rating_will", 80);
    }

    public final void setRatingWill(int i) {
        ratingWill = i;
        Prefs.putInt("rating_will", i);
    }

    public final int getRatingGiveUp() {
        return Prefs.getInt("rating_giveup", 0);
    }

    public final void setRatingGiveUp(int i) {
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
        ratingWill = 80;
    }
}
