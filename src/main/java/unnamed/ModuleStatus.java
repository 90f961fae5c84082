/*
 * Persists per-day state for the fortune cookie and tarot modules, plus several wish-module
 * values, in Prefs. Fortune and tarot statuses are stored as Gson JSON under fixed keys. On each
 * read the JSON is parsed, and if the stored value is missing, unparseable or not from today, a
 * fresh empty status with the current time is written and returned instead, so each day starts
 * from scratch. Wish values are booleans, a string and a CoinType kept by its enum name. Setters
 * write Prefs and a private static field, while getters read Prefs only.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.mivelor.zodiac.view.activity.module.TarotActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ModuleStatus {
    private ModuleStatus() {
    }

    /**
     * Returns null when Gson throws, and setFortuneCookieStatus passes that null straight on to
     * Prefs.putString.
     */
    private String serializeFortune(FortuneCookieStatus fortune) {
        String s = null;
        try {
            s = new Gson().toJson(fortune);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Same as serializeFortune: a Gson failure yields null, which setTarotStatus passes on to
     * Prefs.
     */
    private String serializeTarot(TarotStatus tarot) {
        String s = null;
        try {
            s = new Gson().toJson(tarot);
        } catch (Exception e) {
        }
        return s;
    }

    // A stored status that is missing, unreadable or not from today is replaced by a fresh one.
    private FortuneCookieStatus loadFortune(String s) {
        // The fresh status is built before parsing so that one object serves as the fallback for
        // empty or bad JSON and as the replacement for a stale status.
        Date date = new Date();
        Map<Integer, Boolean> map = new LinkedHashMap<>();
        List<Integer> list = new ArrayList<>();
        FortuneCookieStatus fortunecookiestatus = new FortuneCookieStatus(date, map, list);
        FortuneCookieStatus fortunecookiestatus1;
        if(s == null || s.length() == 0) {
            fortunecookiestatus1 = fortunecookiestatus;
        } else {
            try {
                fortunecookiestatus1 = (FortuneCookieStatus)(new Gson()).fromJson(s, FortuneCookieStatus.class);
            }
            catch(Exception exception) {
                fortunecookiestatus1 = fortunecookiestatus;
            }
        }
        // DateUtils.isToday compares against the device's current local day. For example, a status
        // saved yesterday at 23:50 fails here and is replaced, which empties its flag map and word
        // list.
        if(DateUtils.isToday(fortunecookiestatus1.getDate().getTime())) {
            return fortunecookiestatus1;
        }
        // Writing the fresh status back overwrites the stale JSON, so the next read parses a
        // current status instead of resetting again.
        setFortuneCookieStatus(fortunecookiestatus);
        return fortunecookiestatus;
    }

    // A stored status that is missing, unreadable or not from today is replaced by a fresh one.
    private TarotStatus loadTarot(String s) {
        Date date = new Date();
        Set<Integer> set = new LinkedHashSet<>();
        Set<String> set1 = new LinkedHashSet<>();
        Map<TarotActivity.Dimension, TarotActivity.PickedCard> map = new LinkedHashMap<>();
        TarotStatus tarotstatus = new TarotStatus(date, set, set1, map);
        TarotStatus tarotstatus1;
        if(s == null || s.length() == 0) {
            tarotstatus1 = tarotstatus;
        } else {
            try {
                tarotstatus1 = (TarotStatus)(new Gson()).fromJson(s, TarotStatus.class);
            }
            catch(Exception exception) {
                tarotstatus1 = tarotstatus;
            }
        }
        // Same daily rule as loadFortune: a tarot status from an earlier day is dropped together
        // with its ids, tags and picked cards.
        if(DateUtils.isToday(tarotstatus1.getDate().getTime())) {
            return tarotstatus1;
        }
        setTarotStatus(tarotstatus);
        return tarotstatus;
    }

    public final FortuneCookieStatus getFortuneCookieStatus() {
        // Every call re-reads and re-parses Prefs, so changes to the returned map or list persist
        // only once the status is passed to setFortuneCookieStatus.
        return loadFortune(Prefs.getString("module_fortune_cookie_status", null));
    }

    public final void setFortuneCookieStatus(FortuneCookieStatus value) {
        fortuneCookieStatus = value;
        String s = serializeFortune(value);
        Prefs.putString("module_fortune_cookie_status", s);
    }

    public final TarotStatus getTarotStatus() {
        // Like getFortuneCookieStatus, this returns a newly parsed object on each call, so edits
        // must be written back through setTarotStatus.
        return loadTarot(Prefs.getString("module_tarot_status", null));
    }

    public final void setTarotStatus(TarotStatus value) {
        tarotStatus = value;
        String s = serializeTarot(value);
        Prefs.putString("module_tarot_status", s);
    }

    public final boolean isWishShowSkip() {
        return Prefs.getBoolean("module_wish_show_skip", false);
    }

    public final void setWishShowSkip(boolean flag) {
        wishShowSkip = flag;
        Prefs.putBoolean("module_wish_show_skip", flag);
    }

    public final boolean isWishClickedCard() {
        return Prefs.getBoolean("module_wish_clicked_card", false);
    }

    public final void setWishClickedCard(boolean flag) {
        wishClickedCard = flag;
        Prefs.putBoolean("module_wish_clicked_card", flag);
    }

    /**
     * CoinType.valueOf throws both on a null name (nothing stored) and on an unknown one, and both
     * cases are caught and returned as null.
     */
    public final CoinType getWishCoin() {
        CoinType cointype1;
        try {
            String s = Prefs.getString("module_wish_coin", null);
            CoinType cointype = CoinType.valueOf(s);
            cointype1 = cointype;
        }
        catch(Exception exception) {
            cointype1 = null;
        }
        return cointype1;
    }

    /**
     * Storing name() is what lets getWishCoin rebuild the value with valueOf. A null coin is
     * stored as a null string, and getWishCoin maps a missing or unknown name to null.
     */
    public final void setWishCoin(CoinType value) {
        wishCoin = value;
        String s = null;
        if(value != null) {
            s = value.name();
        }
        Prefs.putString("module_wish_coin", s);
    }

    public final String getWishCache() {
        return Prefs.getString("module_wish_cache", null);
    }

    public final void setWishCache(String s) {
        wishCache = s;
        Prefs.putString("module_wish_cache", s);
    }

    /**
     * INSTANCE must be declared before the two status fields below, because their initializers
     * call loadFortune and loadTarot on it. With the order swapped, INSTANCE would still be null
     * at that point.
     */
    public static final ModuleStatus INSTANCE = new ModuleStatus();
    private static boolean wishShowSkip;
    private static boolean wishClickedCard;
    private static CoinType wishCoin;
    private static String wishCache;
    /**
     * With a null argument the fresh status carries the current time, so isToday normally holds
     * and nothing is written to Prefs during class initialization.
     */
    private static FortuneCookieStatus fortuneCookieStatus = INSTANCE.loadFortune(null);
    private static TarotStatus tarotStatus = INSTANCE.loadTarot(null);

    /**
     * Tarot state for one day: the date it belongs to, sets of Integer ids and String tags, and
     * the card picked for each TarotActivity.Dimension. equals and hashCode compare all four
     * fields by value.
     */
    public static final class TarotStatus {
        public final Date getDate() {
            return date;
        }

        public final Set<Integer> getIds() {
            return ids;
        }

        public final Set<String> getTags() {
            return tags;
        }

        public final Map<TarotActivity.Dimension, TarotActivity.PickedCard> getCards() {
            return cards;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            }
            if(obj instanceof TarotStatus) {
                TarotStatus tarotstatus = (TarotStatus)obj;
                if(Intrinsics.areEqual(date, tarotstatus.date) && Intrinsics.areEqual(ids, tarotstatus.ids) && Intrinsics.areEqual(tags, tarotstatus.tags) && Intrinsics.areEqual(cards, tarotstatus.cards)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            int i = 0;
            int k;
            int l;
            int i1;
            int i2;
            Date date1 = date;
            int j;
            if(date1 != null)
                j = date1.hashCode();
            else
                j = 0;
            k = 31 * j;
            Set<Integer> set = ids;
            if(set != null)
                l = set.hashCode();
            else
                l = 0;
            i1 = 31 * (k + l);
            Set<String> set1 = tags;
            if(set1 != null)
                i = set1.hashCode();
            i2 = 31 * (i1 + i);
            Map<TarotActivity.Dimension, TarotActivity.PickedCard> map = cards;
            return i2 + (map != null ? map.hashCode() : 0);
        }

        @Override
        public String toString() {
            return (new StringBuilder()).append("Tarot(date=").append(date).append(", ids=").append(ids).append(", tags=").append(tags).append(", cards=").append(cards).append(")").toString();
        }

        private Date date;
        /**
         * These collections come either from the empty insertion-ordered ones loadTarot creates or
         * from Gson parsing the stored JSON.
         */
        private final Set<Integer> ids;
        private final Set<String> tags;
        private final Map<TarotActivity.Dimension, TarotActivity.PickedCard> cards;

        public TarotStatus(Date date1, Set<Integer> set, Set<String> set1, Map<TarotActivity.Dimension, TarotActivity.PickedCard> map) {
            date = date1;
            ids = set;
            tags = set1;
            cards = map;
        }
    }


    /**
     * Fortune cookie state for one day: its date, a map from Integer keys to Boolean flags, and a
     * list of Integer words. equals and hashCode use all three fields.
     */
    public static final class FortuneCookieStatus {
        public final Date getDate() {
            return date;
        }

        public final Map<Integer, Boolean> getStatus() {
            return status;
        }

        public final List<Integer> getWords() {
            return words;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            }
            if(obj instanceof FortuneCookieStatus) {
                FortuneCookieStatus fortunecookiestatus = (FortuneCookieStatus)obj;
                if(Intrinsics.areEqual(date, fortunecookiestatus.date) && Intrinsics.areEqual(status, fortunecookiestatus.status) && Intrinsics.areEqual(words, fortunecookiestatus.words)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The hash is 31*(31*date + status) + words, with nulls counting as 0. For example,
            // hashes 1, 2, 3 give 31*(31*1+2)+3 = 1026.
            int i;
            int j;
            int k;
            Map<Integer, Boolean> map;
            int l;
            List<Integer> list;
            int j1;
            if(date != null)
                i = date.hashCode();
            else
                i = 0;
            j = 31 * i;
            map = status;
            if(map != null)
                k = map.hashCode();
            else
                k = 0;
            l = 31 * (j + k);
            list = words;
            if(list != null)
                j1 = list.hashCode();
            else
                j1 = 0;
            return l + j1;
        }

        @Override
        public String toString() {
            return (new StringBuilder()).append("FortuneCookie(date=").append(date).append(", status=").append(status).append(", words=").append(words).append(")").toString();
        }

        private Date date;
        private final Map<Integer, Boolean> status;
        private final List<Integer> words;

        public FortuneCookieStatus(Date date1, Map<Integer, Boolean> map, List<Integer> list) {
            date = date1;
            status = map;
            words = list;
        }
    }

}
