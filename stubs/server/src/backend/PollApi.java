package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The polls (PollsFragment, PollActivity): the polls are read from data/polls/polls.json, kept in
 * memory, and the views, likes and votes the app posts are counted on them.
 * <ul>
 * <li>GET /poll/list?start=&offset= : a page of polls, newest first (by "online");</li>
 * <li>GET /poll/entity?key= : one poll, 404 when unknown;</li>
 * <li>POST /poll/view_new (key) : one more view;</li>
 * <li>POST /poll/like (key, positive) : one more like (positive=false takes one back);</li>
 * <li>POST /poll/vote (key, option, positive) : one more vote for the option and the poll
 * (positive=false takes the vote back); an ended poll takes no vote (409);</li>
 * <li>POST /poll/change (key, previous, current) : moves one vote from previous to current.</li>
 * </ul>
 * Each poll's comment_count is the number of comments CommentApi holds for its key. Keys are
 * matched without case (the app lower-cases its URLs).
 */
public final class PollApi implements BackendServer.Api {

    /** The polls by lower-cased key, each as the JSON object the app parses. */
    private final Map<String, JsonObject> polls = new LinkedHashMap<>();
    /** Views counted per lower-cased key (the app's Poll has no view count). */
    private final Map<String, Integer> views = new LinkedHashMap<>();
    private static final Map<BackendServer, PollApi> BY_SERVER = new WeakHashMap<>();
    private BackendServer server;

    /** The poll as the server holds it now (counts included), or null: for the tests. */
    public static JsonObject poll(BackendServer server, String key) {
        PollApi api;
        synchronized (BY_SERVER) {
            api = BY_SERVER.get(server);
        }
        JsonObject poll = api == null ? null : api.find(key);
        return poll == null ? null : api.withCounts(poll);
    }

    @Override
    public void register(BackendServer server) {
        this.server = server;
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, this);
        }
        for (JsonElement e : server.readJson("polls/polls.json").getAsJsonArray()) {
            JsonObject poll = e.getAsJsonObject();
            polls.put(key(poll.get("key").getAsString()), poll);
        }
        server.api("GET", "/poll/list", this::list);
        server.api("GET", "/poll/entity", r -> {
            JsonObject poll = find(r.param("key"));
            return poll == null ? BackendServer.Reply.status(404) : BackendServer.Reply.json(withCounts(poll));
        });
        server.api("POST", "/poll/view_new", r -> update(r, poll -> {
            views.merge(key(poll.get("key").getAsString()), 1, Integer::sum);
            return true;
        }));
        server.api("POST", "/poll/like", r -> update(r, poll -> {
            add(poll, "like_count", positive(r) ? 1 : -1);
            return true;
        }));
        server.api("POST", "/poll/vote", r -> update(r, poll -> {
            if (ended(poll)) return false;
            JsonObject option = option(poll, r.intParam("option", -1));
            if (option == null) return false;
            int delta = positive(r) ? 1 : -1;
            add(option, "vote", delta);
            add(poll, "vote_count", delta);
            return true;
        }));
        server.api("POST", "/poll/change", r -> update(r, poll -> {
            if (ended(poll)) return false;
            JsonObject previous = option(poll, r.intParam("previous", -1));
            JsonObject current = option(poll, r.intParam("current", -1));
            if (previous == null || current == null) return false;
            add(previous, "vote", -1);
            add(current, "vote", 1);
            return true;
        }));
    }

    private BackendServer.Reply list(BackendServer.Request r) {
        int start = Math.max(0, r.intParam("start", 0));
        int offset = Math.max(0, r.intParam("offset", 10));
        List<JsonObject> sorted;
        synchronized (this) {
            sorted = new ArrayList<>(polls.values());
        }
        sorted.sort(Comparator.comparing((JsonObject p) -> instant(p.get("online").getAsString())).reversed());
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(sorted.size(), start + offset); i++) {
            page.add(withCounts(sorted.get(i)));
        }
        return BackendServer.Reply.json(page);
    }

    /** Changes one poll under the lock; 404 for an unknown key, 409 when the change is refused. */
    private BackendServer.Reply update(BackendServer.Request r, Change change) {
        synchronized (this) {
            JsonObject poll = find(r.param("key"));
            if (poll == null) return BackendServer.Reply.status(404);
            return change.apply(poll) ? BackendServer.Reply.json("{}") : BackendServer.Reply.status(409);
        }
    }

    private interface Change {
        boolean apply(JsonObject poll);
    }

    private synchronized JsonObject find(String key) {
        return key == null ? null : polls.get(key(key));
    }

    /** A copy of the poll with its current comment count. */
    private synchronized JsonObject withCounts(JsonObject poll) {
        JsonObject copy = poll.deepCopy();
        copy.addProperty("comment_count", CommentApi.count(server, poll.get("key").getAsString()));
        return copy;
    }

    private static JsonObject option(JsonObject poll, int id) {
        for (JsonElement e : poll.getAsJsonArray("options")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static void add(JsonObject o, String field, int delta) {
        o.addProperty(field, Math.max(0, o.get(field).getAsInt() + delta));
    }

    private static boolean positive(BackendServer.Request r) {
        return !"false".equalsIgnoreCase(r.param("positive"));
    }

    private static boolean ended(JsonObject poll) {
        return !instant(poll.get("offline").getAsString()).isAfter(Instant.now());
    }

    /** An ISO-8601 date ("2020-03-04") or date-time ("2020-03-04T10:00:00Z"). */
    static Instant instant(String iso) {
        return iso.length() == 10 ? LocalDate.parse(iso).atStartOfDay().toInstant(ZoneOffset.UTC) : Instant.parse(iso);
    }

    private static String key(String key) {
        return key.toLowerCase(Locale.ROOT);
    }
}
