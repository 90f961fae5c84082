package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The message inbox of each device: replies to and likes of the comments it wrote, with their read
 * state. The inboxes start from data/messages/messages.json (an object from device id to its
 * messages); what the app marks read is kept in memory. Device ids are matched without case.
 *
 * GET /message/list?device_id&start&offset answers {"unread": n, "messages": [...]}, newest first;
 * POST /message/read (device_id, ids: comma-separated) marks messages read. Other parts of the
 * stand-in (or a test) hand new messages to {@link #add}.
 */
public final class MessageApi implements BackendServer.Api {

    private static final Map<BackendServer, MessageApi> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<BackendServer, MessageApi>());

    /** Messages by lower-cased device id. */
    private final Map<String, List<JsonObject>> inboxes = new LinkedHashMap<>();
    private int lastId;

    /** The message API of a running stand-in. */
    public static MessageApi of(BackendServer server) {
        return INSTANCES.get(server);
    }

    @Override
    public void register(BackendServer server) {
        INSTANCES.put(server, this);
        if (new File(server.dataDir(), "messages/messages.json").isFile()) {
            JsonObject data = server.readJson("messages/messages.json").getAsJsonObject();
            for (Map.Entry<String, JsonElement> device : data.entrySet()) {
                for (JsonElement message : device.getValue().getAsJsonArray()) {
                    add(device.getKey(), message.getAsJsonObject());
                }
            }
        }
        server.api("GET", "/message/list", this::list);
        server.api("POST", "/message/read", this::read);
    }

    private static String key(String deviceId) {
        return deviceId == null ? "" : deviceId.trim().toLowerCase(Locale.ROOT);
    }

    /** Puts a message into a device's inbox; one without an id gets the next free one. */
    public synchronized JsonObject add(String deviceId, JsonObject message) {
        if (!message.has("id")) {
            message.addProperty("id", lastId + 1);
        }
        if (!message.has("read")) {
            message.addProperty("read", false);
        }
        lastId = Math.max(lastId, message.get("id").getAsInt());
        inboxes.computeIfAbsent(key(deviceId), k -> new ArrayList<>()).add(message);
        return message;
    }

    /** How many of a device's messages are unread. */
    public synchronized int unread(String deviceId) {
        int unread = 0;
        for (JsonObject message : inboxes.getOrDefault(key(deviceId), Collections.emptyList())) {
            if (!message.get("read").getAsBoolean()) unread++;
        }
        return unread;
    }

    private synchronized List<JsonObject> inbox(String deviceId) {
        List<JsonObject> inbox = new ArrayList<>(inboxes.getOrDefault(key(deviceId), Collections.emptyList()));
        // ISO-8601 timestamps sort as text; the newest comes first
        inbox.sort((a, b) -> b.get("timestamp").getAsString().compareTo(a.get("timestamp").getAsString()));
        return inbox;
    }

    private BackendServer.Reply list(BackendServer.Request r) {
        String device = r.param("device_id");
        if (key(device).isEmpty()) return BackendServer.Reply.status(400);
        List<JsonObject> inbox = inbox(device);
        int start = Math.max(0, r.intParam("start", 0));
        int offset = Math.max(0, r.intParam("offset", 10));
        JsonArray page = new JsonArray();
        synchronized (this) {
            for (int i = start; i < Math.min(inbox.size(), start + offset); i++) {
                page.add(inbox.get(i).deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("unread", unread(device));
        answer.add("messages", page);
        return BackendServer.Reply.json(answer.toString());
    }

    private BackendServer.Reply read(BackendServer.Request r) {
        String device = r.param("device_id");
        if (key(device).isEmpty()) return BackendServer.Reply.status(400);
        Set<String> ids = new HashSet<>();
        for (String id : String.valueOf(r.param("ids")).split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        int marked = 0;
        synchronized (this) {
            for (JsonObject message : inboxes.getOrDefault(key(device), Collections.emptyList())) {
                if (ids.contains(message.get("id").getAsString()) && !message.get("read").getAsBoolean()) {
                    message.addProperty("read", true);
                    marked++;
                }
            }
        }
        return BackendServer.Reply.json("{\"marked\":" + marked + "}");
    }
}
