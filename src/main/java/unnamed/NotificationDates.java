/*
 * Keeps three string sets, for horoscope, article and poll notifications, each stored in Prefs as
 * one comma-joined string and rebuilt by splitting on commas. The three getter and setter pairs
 * differ only in their Prefs key.
 */
package unnamed;

import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class NotificationDates {
    private NotificationDates() {
    }

    public static final Set<String> getHoroscopeDates() {
        // With the empty default, splitting yields one empty element, so the result is a set
        // holding the empty string rather than an empty set.
        String s = Prefs.getString("notification_horoscope_date", "");
        // toMutableSet keeps split order and drops repeats. For example, "a,b,a" reads back as the
        // two-element set a, b.
        return CollectionsKt.toMutableSet(StringsKt.split(s, new String[] {
            ","
        }, false, 0));
    }

    public static final void setHoroscopeDates(Set<String> set) {
        String s;
        // A limit of -1 means no truncation, so every element is joined. An element that itself
        // contains a comma comes back as two elements on the next read.
        if(set != null)
            s = CollectionsKt.joinToString((Iterable)set, ",", "", "", -1, "...", null);
        else
            s = null;
        Prefs.putString("notification_horoscope_date", s);
    }

    public static final Set<String> getArticleDates() {
        String s = Prefs.getString("notification_article_date", "");
        return CollectionsKt.toMutableSet(StringsKt.split(s, new String[] {
            ","
        }, false, 0));
    }

    public static final void setArticleDates(Set<String> set) {
        String s;
        if(set != null)
            s = CollectionsKt.joinToString((Iterable)set, ",", "", "", -1, "...", null);
        else
            s = null;
        Prefs.putString("notification_article_date", s);
    }

    public static final Set<String> getPollDates() {
        String s = Prefs.getString("notification_poll_date", "");
        return CollectionsKt.toMutableSet(StringsKt.split(s, new String[] {
            ","
        }, false, 0));
    }

    public static final void setPollDates(Set<String> set) {
        String s;
        if(set != null)
            s = CollectionsKt.joinToString((Iterable)set, ",", "", "", -1, "...", null);
        else
            s = null;
        Prefs.putString("notification_poll_date", s);
    }

    public static final NotificationDates INSTANCE = new NotificationDates();
}
