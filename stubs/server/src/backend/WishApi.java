package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The wishes of the wish fountain (WishFountainActivity, WishListActivity): each coin's wishes are
 * read from data/wishes/&lt;coin&gt;.json, kept in memory with their likes, and the wishes the app
 * posts are added to them.
 * <ul>
 * <li>GET /wish/list?coin=&amp;start=&amp;offset= : a page of one coin's wishes, newest first
 * (400 for an unknown coin);</li>
 * <li>GET /wish/mine?device_id= : every wish posted from that device, newest first;</li>
 * <li>POST /wish/new (coin, author, avatar, zodiac, content, firebase_token, device_id) : stores
 * a new wish under its coin and answers {"key": ...} (400 when the coin or zodiac is unknown or
 * the content is empty);</li>
 * <li>POST /wish/like (key), /wish/dislike (key) : one like more or one less (404 for an unknown
 * key); answers {"key": ..., "like": n}.</li>
 * </ul>
 * The app lower-cases its GET URLs, so coins, keys and device ids are matched without case; a
 * wish's coin and zodiac are answered as upper-case names, as the app's enums read them.
 */
public final class WishApi implements BackendServer.Api {

    static final String[] COINS = {"GOLD", "SILVER", "COPPER"};
    static final String[] ZODIACS = {"ARIES", "TAURUS", "GEMINI", "CANCER", "LEO", "VIRGO", "LIBRA",
            "SCORPIO", "SAGITTARIUS", "CAPRICORN", "AQUARIUS", "PISCES"};

    /** Every wish by lower-cased key, each as the JSON object the app parses. */
    private final Map<String, JsonObject> wishes = new LinkedHashMap<>();
    private int posted;

    /** The instance of the server started last, for tests. */
    private static volatile WishApi current;

    /** For tests: the stored wishes of the server started last (copies), in storage order. */
    public static List<JsonObject> stored() {
        WishApi api = current;
        List<JsonObject> copies = new ArrayList<>();
        synchronized (api) {
            for (JsonObject wish : api.wishes.values()) copies.add(wish.deepCopy());
        }
        return copies;
    }

    /** For tests: one stored wish of the server started last (a copy), or null. */
    public static JsonObject stored(String key) {
        WishApi api = current;
        synchronized (api) {
            JsonObject wish = api.wishes.get(lower(key));
            return wish == null ? null : wish.deepCopy();
        }
    }

    @Override
    public void register(BackendServer server) {
        for (String coin : COINS) {
            for (JsonElement e : server.readJson("wishes/" + coin.toLowerCase(Locale.ROOT) + ".json").getAsJsonArray()) {
                JsonObject wish = e.getAsJsonObject();
                wish.addProperty("coin", coin);
                wishes.put(lower(wish.get("key").getAsString()), wish);
            }
        }
        current = this;
        server.api("GET", "/wish/list", this::list);
        server.api("GET", "/wish/mine", this::mine);
        server.api("POST", "/wish/new", this::post);
        server.api("POST", "/wish/like", r -> like(r, 1));
        server.api("POST", "/wish/dislike", r -> like(r, -1));
    }

    private BackendServer.Reply list(BackendServer.Request r) {
        String coin = name(r.param("coin"), COINS);
        if (coin == null) return BackendServer.Reply.status(400);
        int start = Math.max(0, r.intParam("start", 0));
        int offset = Math.max(0, r.intParam("offset", 20));
        List<JsonObject> found = new ArrayList<>();
        synchronized (this) {
            for (JsonObject wish : wishes.values()) {
                if (coin.equals(wish.get("coin").getAsString())) found.add(wish.deepCopy());
            }
        }
        return BackendServer.Reply.json(page(newestFirst(found), start, offset));
    }

    private BackendServer.Reply mine(BackendServer.Request r) {
        String device = r.param("device_id");
        List<JsonObject> found = new ArrayList<>();
        if (device != null && !device.isEmpty()) {
            synchronized (this) {
                for (JsonObject wish : wishes.values()) {
                    JsonElement id = wish.get("device_id");
                    if (id != null && !id.isJsonNull() && id.getAsString().equalsIgnoreCase(device)) {
                        found.add(wish.deepCopy());
                    }
                }
            }
        }
        return BackendServer.Reply.json(page(newestFirst(found), 0, found.size()));
    }

    private BackendServer.Reply post(BackendServer.Request r) {
        String coin = name(r.param("coin"), COINS);
        String zodiac = name(r.param("zodiac"), ZODIACS);
        String content = r.param("content");
        if (coin == null || zodiac == null || content == null || content.trim().isEmpty()) {
            return BackendServer.Reply.status(400);
        }
        JsonObject wish = store(coin, orEmpty(r.param("author")), orEmpty(r.param("avatar")), zodiac, content,
                orEmpty(r.param("device_id")), orEmpty(r.param("firebase_token")));
        JsonObject answer = new JsonObject();
        answer.addProperty("key", wish.get("key").getAsString());
        return BackendServer.Reply.json(answer);
    }

    /** Stores a new wish under a new key, as of now, with no like yet. */
    private synchronized JsonObject store(String coin, String author, String avatar, String zodiac, String content,
                                          String device, String token) {
        posted++;
        String key = String.format(Locale.ROOT, "n%04d_%s", posted, coin.toLowerCase(Locale.ROOT));
        JsonObject wish = new JsonObject();
        wish.addProperty("key", key);
        wish.addProperty("timestamp", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        wish.addProperty("coin", coin);
        wish.addProperty("author", author);
        wish.addProperty("avatar", avatar);
        wish.addProperty("zodiac", zodiac);
        wish.addProperty("content", content);
        wish.addProperty("like", 0);
        wish.addProperty("device_id", device);
        wish.addProperty("firebase_token", token);
        wishes.put(lower(key), wish);
        return wish;
    }

    /** For tests: a wish posted from the given device to the server started last; its key. */
    public static String add(String coin, String author, String content, String device) {
        return current.store(coin, author, "", "LEO", content, device, "").get("key").getAsString();
    }

    private BackendServer.Reply like(BackendServer.Request r, int delta) {
        String key = r.param("key");
        synchronized (this) {
            JsonObject wish = key == null ? null : wishes.get(lower(key));
            if (wish == null) return BackendServer.Reply.status(404);
            int like = Math.max(0, wish.get("like").getAsInt() + delta);
            wish.addProperty("like", like);
            JsonObject answer = new JsonObject();
            answer.addProperty("key", wish.get("key").getAsString());
            answer.addProperty("like", like);
            return BackendServer.Reply.json(answer);
        }
    }

    /** The wishes sorted by timestamp, newest first. */
    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        list.sort(Comparator.comparing((JsonObject w) -> Instant.parse(w.get("timestamp").getAsString())).reversed());
        return list;
    }

    private static JsonArray page(List<JsonObject> list, int start, int offset) {
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(list.size(), start + offset); i++) {
            JsonObject wish = list.get(i);
            wish.remove("firebase_token");
            page.add(wish);
        }
        return page;
    }

    /** The upper-case name in names that the value spells (without case), or null. */
    private static String name(String value, String[] names) {
        if (value == null) return null;
        for (String name : names) {
            if (name.equalsIgnoreCase(value.trim())) return name;
        }
        return null;
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
