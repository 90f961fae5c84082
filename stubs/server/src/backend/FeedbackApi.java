package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The feedback thread of each device: what its user sent and the support answers, oldest first,
 * with the read state of the answers. The threads start from data/feedback/threads.json (an object
 * from device id to its thread); what is posted is kept in memory. Device ids are matched without
 * case.
 *
 * GET /feedback/list?device_id answers the thread; POST /feedback/new (device_id, content, name,
 * avatar, gender, zodiac, firebase_token) adds the user's text and answers the stored item; POST
 * /feedback/read (device_id) marks the answers read; POST /feedback/answer (device_id, content) is
 * the support side, adding an unread answer.
 */
public final class FeedbackApi implements BackendServer.Api {

    private static final Map<BackendServer, FeedbackApi> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<BackendServer, FeedbackApi>());

    /** Threads by lower-cased device id. */
    private final Map<String, List<JsonObject>> threads = new LinkedHashMap<>();
    private int lastId;

    /** The feedback API of a running stand-in. */
    public static FeedbackApi of(BackendServer server) {
        return INSTANCES.get(server);
    }

    @Override
    public void register(BackendServer server) {
        INSTANCES.put(server, this);
        if (new File(server.dataDir(), "feedback/threads.json").isFile()) {
            JsonObject data = server.readJson("feedback/threads.json").getAsJsonObject();
            for (Map.Entry<String, JsonElement> device : data.entrySet()) {
                for (JsonElement item : device.getValue().getAsJsonArray()) {
                    store(device.getKey(), item.getAsJsonObject());
                }
            }
        }
        server.api("GET", "/feedback/list", this::list);
        server.api("POST", "/feedback/new", this::send);
        server.api("POST", "/feedback/read", this::read);
        server.api("POST", "/feedback/answer", this::answer);
    }

    private static String key(String deviceId) {
        return deviceId == null ? "" : deviceId.trim().toLowerCase(Locale.ROOT);
    }

    private synchronized JsonObject store(String deviceId, JsonObject item) {
        if (!item.has("id")) {
            item.addProperty("id", lastId + 1);
        }
        lastId = Math.max(lastId, item.get("id").getAsInt());
        threads.computeIfAbsent(key(deviceId), k -> new ArrayList<>()).add(item);
        return item;
    }

    /** A copy of a device's thread, oldest first. */
    public synchronized JsonArray thread(String deviceId) {
        JsonArray thread = new JsonArray();
        for (JsonObject item : threads.getOrDefault(key(deviceId), Collections.emptyList())) {
            thread.add(item.deepCopy());
        }
        return thread;
    }

    private BackendServer.Reply list(BackendServer.Request r) {
        String device = r.param("device_id");
        if (key(device).isEmpty()) return BackendServer.Reply.status(400);
        return BackendServer.Reply.json(thread(device).toString());
    }

    private BackendServer.Reply send(BackendServer.Request r) {
        String device = r.param("device_id");
        String content = r.param("content");
        if (key(device).isEmpty() || content == null || content.trim().isEmpty()) {
            return BackendServer.Reply.status(400);
        }
        JsonObject user = new JsonObject();
        user.addProperty("name", r.form.getOrDefault("name", ""));
        user.addProperty("avatar", r.form.getOrDefault("avatar", ""));
        user.addProperty("gender", r.form.getOrDefault("gender", "UNKNOWN").toUpperCase(Locale.ROOT));
        user.addProperty("zodiac", r.form.getOrDefault("zodiac", "ARIES").toUpperCase(Locale.ROOT));
        user.addProperty("firebase_token", r.form.getOrDefault("firebase_token", ""));
        user.addProperty("device_id", device);
        JsonObject item = new JsonObject();
        item.add("user", user);
        item.addProperty("source", "USER");
        item.addProperty("content", content);
        item.addProperty("timestamp", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        item.addProperty("read", true);
        return BackendServer.Reply.json(store(device, item).toString());
    }

    private BackendServer.Reply read(BackendServer.Request r) {
        String device = r.param("device_id");
        if (key(device).isEmpty()) return BackendServer.Reply.status(400);
        int marked = 0;
        synchronized (this) {
            for (JsonObject item : threads.getOrDefault(key(device), Collections.emptyList())) {
                if (!item.get("read").getAsBoolean()) {
                    item.addProperty("read", true);
                    marked++;
                }
            }
        }
        return BackendServer.Reply.json("{\"marked\":" + marked + "}");
    }

    private BackendServer.Reply answer(BackendServer.Request r) {
        String device = r.param("device_id");
        String content = r.param("content");
        if (key(device).isEmpty() || content == null || content.trim().isEmpty()) {
            return BackendServer.Reply.status(400);
        }
        return BackendServer.Reply.json(answer(device, content).toString());
    }

    /** The support side: adds an unread answer to a device's thread. */
    public JsonObject answer(String device, String content) {
        JsonObject item = new JsonObject();
        item.add("user", JsonNull.INSTANCE);
        item.addProperty("source", "SYSTEM");
        item.addProperty("content", content);
        item.addProperty("timestamp", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        item.addProperty("read", false);
        return store(device, item);
    }
}
