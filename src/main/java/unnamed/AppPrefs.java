/*
 * Stores app usage counters, API settings, timestamps and flags in Prefs, one key per value,
 * through a single shared instance. Each setter writes both a private static field and Prefs, but
 * every getter reads Prefs only, so the static fields only mirror the last value set in this
 * process. The daily open count uses a date-stamped key, so each day gets its own counter.
 */
package unnamed;

import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppPrefs {

    public static final AppPrefs instance = new AppPrefs();

    /**
     * Built once from the current date when the class loads, so a process that runs past midnight
     * keeps using the key of the day it started.
     */
    private static final String dailyKey = "app_open_count_" + AppUtils.INSTANCE.formatCurrentDate("yyyyMMdd");

    private AppPrefs() {
        super();
    }

    private static int appOpenCount;
    private static int dailyOpenCount;
    private static String apiKey;
    private static String apiEndpoint;
    private static long lastVisibleTime = System.currentTimeMillis();
    private static long firstOpenTime;
    private static boolean zodiacChosen;
    private static boolean sawCommentHint;

    public final int getAppOpenCount() {
        return Prefs.get("app_open_count", 0);
    }

    public final void setAppOpenCount(int count) {
        appOpenCount = count;
        Prefs.put("app_open_count", count);
    }

    public final int getDailyOpenCount() {
        return Prefs.get(dailyKey, 0);
    }

    public final void setDailyOpenCount(int count) {
        dailyOpenCount = count;
        Prefs.put(dailyKey, count);
    }

    @Nullable
    public final String getApiKey() {
        String value = Prefs.get("app_api_key", null);
        return value;
    }

    public final void setApiKey(@Nullable String key) {
        apiKey = key;
        Prefs.put("app_api_key", key);
    }

    @Nullable
    public final String getApiEndpoint() {
        String value = Prefs.get("app_api_endpoint", null);
        return value;
    }

    public final void setApiEndpoint(@Nullable String endpoint) {
        apiEndpoint = endpoint;
        Prefs.put("app_api_endpoint", endpoint);
    }

    public final long getLastVisibleTime() {
        // The fallback passed is the current time, not zero, so an elapsed-time check against a
        // missing value starts near zero.
        return Prefs.get("app_last_visible_time", System.currentTimeMillis());
    }

    public final void setLastVisibleTime(long time) {
        lastVisibleTime = time;
        Prefs.put("app_last_visible_time", time);
    }

    public final void setFirstOpenTime(long time) {
        firstOpenTime = time;
        Prefs.put("app_first_open_time", time);
    }

    @NotNull
    public final Set<String> getOpenDays() {
        String daysStr = Prefs.get("app_open_days", "");
        // Kotlin's split always returns at least one part, so the empty default yields a set
        // holding one empty string rather than an empty set; toSet also drops duplicate days.
        Iterable<String> days = StringsKt.split(daysStr, new String[]{","}, false, 0);
        Object daySet = CollectionsKt.toSet(days);
        return (Set) daySet;
    }

    public final void setOpenDays(@Nullable Set<String> days) {
        // Joins with commas and no prefix, suffix or limit, so {"a","b"} is stored as "a,b" in the
        // set's iteration order; a null set stores null.
        String daysStr = days != null ? CollectionsKt.joinToString(days, ",", "", "", -1, "...", null) : null;
        Prefs.put("app_open_days", daysStr);
    }

    public final boolean isZodiacChosen() {
        return Prefs.get("app_zodiac_chosen", false);
    }

    public final void setZodiacChosen(boolean chosen) {
        zodiacChosen = chosen;
        Prefs.put("app_zodiac_chosen", chosen);
    }

    public final boolean hasSawCommentHint() {
        return Prefs.get("app_saw_comment_hint", false);
    }

    public final void setSawCommentHint(boolean saw) {
        sawCommentHint = saw;
        Prefs.put("app_saw_comment_hint", saw);
    }
}
