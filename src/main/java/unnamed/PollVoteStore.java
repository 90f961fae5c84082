/*
 * Keeps two poll records in Prefs. Viewed poll ids are stored as one comma-joined string under
 * poll_viewed. A map of string keys to integer votes is stored as Gson JSON under poll_voted. Each
 * read splits or parses the stored text again, and a failed parse gives an empty map rather than
 * an error.
 */
package unnamed;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PollVoteStore {
    private static Map<String, Integer> cache = (Map) new LinkedHashMap();
    public static final PollVoteStore INSTANCE = new PollVoteStore();

    private PollVoteStore() {
    }

    /**
     * Any exception, including the not-null check failing on a null parse result, is caught and
     * yields a new empty LinkedHashMap.
     */
    private static Map<String, Integer> parseVotes(String data) {
        try {
            Object parsed = new Gson().fromJson(data, new StringIntMapTypeToken().getType());
            Intrinsics.checkNotNullExpressionValue(parsed, "Gson().fromJson(data, ob…<String, Int>>() {}.type)");
            return (Map) parsed;
        } catch (Exception e) {
            return (Map) new LinkedHashMap();
        }
    }

    /**
     * A serialisation error yields null, and setPollVoted then stores that null.
     */
    private static String serializeVotes(Map<String, Integer> votes) {
        try {
            return new Gson().toJson(votes);
        } catch (Exception e) {
            return null;
        }
    }

    public static Set<String> getPollViewed() {
        String viewed = Prefs.getString("poll_viewed", "");
        Intrinsics.checkNotNullExpressionValue(viewed, "Prefs.getString(KEY_VIEWED, \"\")");
        CharSequence text = viewed;
        String[] delimiters = new String[]{","};
        boolean ignoreCase = false;
        int limit = 0;
        // Splits on commas with no limit; repeated ids collapse into one set entry, and the caller
        // may change the returned set.
        return CollectionsKt.toMutableSet(StringsKt.split(text, delimiters, ignoreCase, limit));
    }

    public static void setPollViewed(Set<String> value) {
        String joined;
        if (value != null) {
            CharSequence separator = ",";
            // A limit of -1 turns off truncation, so every id is joined; a null set stores null
            // instead.
            joined = CollectionsKt.joinToString(value, separator, "", "", -1, "...", null);
        } else {
            joined = null;
        }
        Prefs.putString("poll_viewed", joined);
    }

    public static Map<String, Integer> getPollVoted() {
        // The default is null when nothing is stored, so the result then rests on parseVotes'
        // empty-map fallback.
        return parseVotes(Prefs.getString("poll_voted", null));
    }

    public static void setPollVoted(Map<String, Integer> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        cache = value;
        Prefs.putString("poll_voted", serializeVotes(value));
    }
}
