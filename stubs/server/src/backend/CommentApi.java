package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The comments of posts and polls (CommentBar, CommentListActivity, CommentDetailActivity). Each
 * target's comments are read from data/comments/&lt;target&gt;.json (top-level comments, each with
 * its replies), kept in memory with what the app posts:
 * <ul>
 * <li>GET /comment/list_v10542/&lt;target&gt;?start=&offset=&sort=time|likes : a page of the
 * target's top-level comments with their replies, newest first or most liked first;</li>
 * <li>POST /comment/new/&lt;target&gt; (content, author, avatar, gender, zodiac, firebase_token,
 * facebook_id, device_id, target_type[, parent_type, parent_key]) : stores the comment and answers
 * {"key": ...}; a reply (parent_type COMMENT) goes under the thread of its parent;</li>
 * <li>POST /comment/like (target, key, device_id, ...) : one more like, once per device.</li>
 * </ul>
 * Targets and keys are matched without case (the app lower-cases its URLs).
 */
public final class CommentApi implements BackendServer.Api {

    private static final String LIST = "/comment/list_v10542/";
    private static final String NEW = "/comment/new/";
    private static final Map<BackendServer, CommentApi> BY_SERVER = new WeakHashMap<>();

    /** One comment: its JSON fields (without parent and replies) and, for a thread, its replies. */
    private static final class Node {
        final JsonObject fields;
        Node parent;
        /** All replies of a top-level comment (replies to replies included), newest first. */
        final List<Node> replies = new ArrayList<>();
        final Set<String> likedBy = new HashSet<>();

        Node(JsonObject fields, Node parent) {
            this.fields = fields;
            this.parent = parent;
        }

        String key() {
            return fields.get("key").getAsString();
        }

        Node root() {
            return parent == null ? this : parent.root();
        }
    }

    private BackendServer server;
    private File dir;
    /** Top-level comments by lower-cased target, in the order they were stored. */
    private final Map<String, List<Node>> threads = new LinkedHashMap<>();
    /** Every comment by lower-cased key. */
    private final Map<String, Node> byKey = new LinkedHashMap<>();
    private int nextId = 1;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        dir = new File(server.dataDir(), "comments");
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, this);
        }
        server.api("GET", LIST, r -> {
            String target = r.path.substring((BackendServer.DATA_PREFIX + LIST).length());
            return BackendServer.Reply.json(list(target, Math.max(0, r.intParam("start", 0)),
                    Math.max(0, r.intParam("offset", 10)), "likes".equalsIgnoreCase(r.param("sort"))));
        });
        server.api("POST", NEW, r -> {
            String target = r.path.substring((BackendServer.DATA_PREFIX + NEW).length());
            String content = r.param("content");
            if (target.isEmpty() || content == null || content.trim().isEmpty()) {
                return BackendServer.Reply.status(400);
            }
            String key = post(target, r);
            if (key == null) return BackendServer.Reply.status(404);
            JsonObject answer = new JsonObject();
            answer.addProperty("key", key);
            return BackendServer.Reply.json(answer);
        });
        server.api("POST", "/comment/like", r -> {
            synchronized (this) {
                String target = r.param("target");
                if (target != null) load(target);
                Node node = r.param("key") == null ? null : byKey.get(lower(r.param("key")));
                if (node == null) return BackendServer.Reply.status(404);
                String device = r.param("device_id");
                if (device == null || device.isEmpty() || node.likedBy.add(device)) {
                    node.fields.addProperty("like_count", node.fields.get("like_count").getAsInt() + 1);
                }
                return BackendServer.Reply.json("{}");
            }
        });
    }

    /** The comment as the server lists it now (with its replies), or null: for the tests. */
    public static JsonObject comment(BackendServer server, String target, String key) {
        CommentApi api;
        synchronized (BY_SERVER) {
            api = BY_SERVER.get(server);
        }
        if (api == null) return null;
        synchronized (api) {
            api.load(target);
            Node node = api.byKey.get(lower(key));
            return node == null ? null : toJson(node, true);
        }
    }

    /** The number of comments (replies included) the server holds for the target. */
    public static int count(BackendServer server, String target) {
        CommentApi api;
        synchronized (BY_SERVER) {
            api = BY_SERVER.get(server);
        }
        if (api == null) return 0;
        synchronized (api) {
            int n = 0;
            for (Node node : api.load(target)) n += 1 + node.replies.size();
            return n;
        }
    }

    private synchronized JsonArray list(String target, int start, int offset, boolean byLikes) {
        List<Node> sorted = new ArrayList<>(load(target));
        Comparator<Node> newest = Comparator.comparing((Node n) -> PollApi.instant(n.fields.get("timestamp").getAsString()))
                .reversed();
        Comparator<Node> mostLiked = Comparator.comparingInt((Node n) -> n.fields.get("like_count").getAsInt()).reversed();
        sorted.sort(byLikes ? mostLiked.thenComparing(newest) : newest.thenComparing(mostLiked));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(sorted.size(), start + offset); i++) {
            page.add(toJson(sorted.get(i), true));
        }
        return page;
    }

    private synchronized String post(String target, BackendServer.Request r) {
        List<Node> list = load(target);
        Node parent = null;
        if ("COMMENT".equalsIgnoreCase(r.param("parent_type"))) {
            parent = r.param("parent_key") == null ? null : byKey.get(lower(r.param("parent_key")));
            if (parent == null) return null;
        }
        String key = lower(target) + "_c" + nextId++;
        JsonObject fields = new JsonObject();
        fields.addProperty("key", key);
        fields.addProperty("target", lower(target));
        fields.addProperty("timestamp", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        for (String name : new String[]{"author", "avatar", "gender", "firebase_token", "facebook_id", "zodiac",
                "content", "device_id"}) {
            String value = r.param(name);
            fields.addProperty(name, value == null ? "" : value);
        }
        fields.addProperty("zodiac", fields.get("zodiac").getAsString().toLowerCase(Locale.ROOT));
        fields.addProperty("activated", true);
        fields.addProperty("like_count", 0);
        String type = r.param("target_type");
        if (type == null || type.isEmpty()) fields.add("target_type", JsonNull.INSTANCE);
        else fields.addProperty("target_type", type.toUpperCase(Locale.ROOT));
        Node node = new Node(fields, parent);
        byKey.put(key, node);
        if (parent == null) list.add(0, node);
        else parent.root().replies.add(0, node);
        return key;
    }

    /** The target's top-level comments, read from its data file the first time. */
    private synchronized List<Node> load(String target) {
        String t = lower(target);
        List<Node> list = threads.get(t);
        if (list != null) return list;
        list = new ArrayList<>();
        threads.put(t, list);
        File file = new File(dir, t + ".json");
        if (file.isFile() && file.getParentFile().equals(dir)) {
            JsonArray array = server.readJson("comments/" + t + ".json").getAsJsonArray();
            Map<Node, String> parentKeys = new LinkedHashMap<>();
            for (JsonElement e : array) {
                JsonObject o = e.getAsJsonObject();
                Node node = read(o, null);
                list.add(node);
                for (JsonElement reply : o.getAsJsonArray("replies")) {
                    JsonObject ro = reply.getAsJsonObject();
                    Node replyNode = read(ro, node);
                    node.replies.add(replyNode);
                    JsonElement p = ro.get("parent");
                    if (p != null && p.isJsonObject()) parentKeys.put(replyNode, p.getAsJsonObject().get("key").getAsString());
                }
            }
            // A reply to a reply names that reply as its parent; the thread stays under its root.
            parentKeys.forEach((reply, parentKey) -> {
                Node named = byKey.get(lower(parentKey));
                if (named != null) reply.parent = named;
            });
        }
        return list;
    }

    private Node read(JsonObject o, Node parent) {
        JsonObject fields = o.deepCopy();
        fields.remove("parent");
        fields.remove("replies");
        Node node = new Node(fields, parent);
        byKey.put(lower(node.key()), node);
        String key = node.key();
        int cut = key.lastIndexOf("_c");
        if (cut >= 0) {
            try {
                nextId = Math.max(nextId, Integer.parseInt(key.substring(cut + 2)) + 1);
            } catch (NumberFormatException ignored) {
                // a key of another form takes no part in numbering
            }
        }
        return node;
    }

    /** The comment as the app parses it: a reply carries its parent (without the parent's own). */
    private static JsonObject toJson(Node node, boolean withReplies) {
        JsonObject o = node.fields.deepCopy();
        o.add("parent", node.parent == null ? JsonNull.INSTANCE : toJson(node.parent, false));
        JsonArray replies = new JsonArray();
        if (withReplies) for (Node reply : node.replies) replies.add(toJson(reply, true));
        o.add("replies", replies);
        return o;
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}
