package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The posts (articles: ArticleListFragment, ArticleActivity, GalleryActivity): the posts are read
 * from data/posts/posts.json, kept in memory, and the views, likes and shares the app posts are
 * counted on them.
 * <ul>
 * <li>GET /post/list?start=&offset= : a page of posts, newest first (by "available",
 * yyyyMMddHHmmss);</li>
 * <li>GET /post/entity?key= : one post, 404 when unknown;</li>
 * <li>POST /post/view_new (key) : one more view;</li>
 * <li>POST /post/like (key, positive) : one more like (positive=false takes one back);</li>
 * <li>POST /post/share (key) : one more share.</li>
 * </ul>
 * Each post's comment_count is the number of comments CommentApi holds for its key. Keys are
 * matched without case (the app lower-cases its URLs).
 */
public final class PostApi implements BackendServer.Api {

    private static final Map<BackendServer, PostApi> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<BackendServer, PostApi>());

    /** The posts by lower-cased key, each as the JSON object the app parses. */
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private BackendServer server;

    /** The post API of a running stand-in (tests read the counts through it). */
    public static PostApi of(BackendServer server) {
        return INSTANCES.get(server);
    }

    /** A post's current count: "view_count", "like_count" or "share_count". */
    public synchronized int count(String key, String field) {
        return find(key).get(field).getAsInt();
    }

    @Override
    public void register(BackendServer server) {
        INSTANCES.put(server, this);
        this.server = server;
        for (JsonElement e : server.readJson("posts/posts.json").getAsJsonArray()) {
            JsonObject post = e.getAsJsonObject();
            posts.put(key(post.get("key").getAsString()), post);
        }
        server.api("GET", "/post/list", this::list);
        server.api("GET", "/post/entity", r -> {
            JsonObject post = find(r.param("key"));
            return post == null ? BackendServer.Reply.status(404) : BackendServer.Reply.json(withCounts(post));
        });
        server.api("POST", "/post/view_new", r -> update(r, post -> add(post, "view_count", 1)));
        server.api("POST", "/post/like", r -> update(r, post -> add(post, "like_count", positive(r) ? 1 : -1)));
        server.api("POST", "/post/share", r -> update(r, post -> add(post, "share_count", 1)));
    }

    private BackendServer.Reply list(BackendServer.Request r) {
        int start = Math.max(0, r.intParam("start", 0));
        int offset = Math.max(0, r.intParam("offset", 10));
        List<JsonObject> sorted;
        synchronized (this) {
            sorted = new ArrayList<>(posts.values());
        }
        sorted.sort(Comparator.comparing((JsonObject p) -> p.get("available").getAsString()).reversed());
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(sorted.size(), start + offset); i++) {
            page.add(withCounts(sorted.get(i)));
        }
        return BackendServer.Reply.json(page);
    }

    /** Changes one post under the lock; 404 for an unknown key. */
    private BackendServer.Reply update(BackendServer.Request r, Change change) {
        synchronized (this) {
            JsonObject post = find(r.param("key"));
            if (post == null) return BackendServer.Reply.status(404);
            change.apply(post);
            return BackendServer.Reply.json("{}");
        }
    }

    private interface Change {
        void apply(JsonObject post);
    }

    private synchronized JsonObject find(String key) {
        return key == null ? null : posts.get(key(key));
    }

    /** A copy of the post with its current comment count. */
    private synchronized JsonObject withCounts(JsonObject post) {
        JsonObject copy = post.deepCopy();
        copy.addProperty("comment_count", CommentApi.count(server, post.get("key").getAsString()));
        return copy;
    }

    private static void add(JsonObject o, String field, int delta) {
        o.addProperty(field, Math.max(0, o.get(field).getAsInt() + delta));
    }

    private static boolean positive(BackendServer.Request r) {
        return !"false".equalsIgnoreCase(r.param("positive"));
    }

    private static String key(String key) {
        return key.toLowerCase(Locale.ROOT);
    }
}
