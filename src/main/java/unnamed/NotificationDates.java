package unnamed;

import java.util.Set;

public final class NotificationDates {
    private NotificationDates() {
    }

    /**
     * The set is stored as one comma-joined string, so an entry that contains "," comes back as
     * two entries.
     */
    public final Set<String> getHoroscopeDates() {
        String s = Prefs.getString("notification_horoscope_date", "");
        return ListUtils.toSet(StringUtils.split(s, new String[] {
            ","
        }, false, 0, 6, null));
    }

    /**
     * A null set is stored as null, not as an empty string.
     */
    public final void setHoroscopeDates(Set<String> set) {
        String s;
        if(set != null)
            s = ListUtils.joinToString((Iterable)set, ",", null, null, 0, null, null, 62, null);
        else
            s = null;
        Prefs.putString("notification_horoscope_date", s);
    }

    public final Set<String> getArticleDates() {
        String s = Prefs.getString("notification_article_date", "");
        return ListUtils.toSet(StringUtils.split(s, new String[] {
            ","
        }, false, 0, 6, null));
    }

    /**
     * Uses the same comma encoding as setHoroscopeDates.
     */
    public final void setArticleDates(Set<String> set) {
        String s;
        if(set != null)
            s = ListUtils.joinToString((Iterable)set, ",", null, null, 0, null, null, 62, null);
        else
            s = null;
        Prefs.putString("notification_article_date", s);
    }

    public final Set<String> getPollDates() {
        String s = Prefs.getString("notification_poll_date", "");
        return ListUtils.toSet(StringUtils.split(s, new String[] {
            ","
        }, false, 0, 6, null));
    }

    /**
     * Uses the same comma encoding as setHoroscopeDates.
     */
    public final void setPollDates(Set<String> set) {
        String s;
        if(set != null)
            s = ListUtils.joinToString((Iterable)set, ",", null, null, 0, null, null, 62, null);
        else
            s = null;
        Prefs.putString("notification_poll_date", s);
    }

    public static final NotificationDates INSTANCE = new NotificationDates();
}
