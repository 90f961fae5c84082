package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The users of the app, one per device: POST /user/statistics (the user data the app uploads at
 * start, device_id among it) keeps the fields and answers {"id"}, the same id for the same device;
 * POST /user/avatar and /user/facebook (id plus fields) update that user. Kept in memory.
 */
public final class UserApi implements BackendServer.Api {

    private static final Map<BackendServer, UserApi> INSTANCES =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<BackendServer, UserApi>());

    /** Users by id. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** User ids by lower-cased device id. */
    private final Map<String, String> idsByDevice = new LinkedHashMap<>();

    /** The user API of a running stand-in. */
    public static UserApi of(BackendServer server) {
        return INSTANCES.get(server);
    }

    /** A copy of the user kept for a device, or null. */
    public synchronized JsonObject user(String deviceId) {
        JsonObject user = users.get(idsByDevice.get(deviceId.trim().toLowerCase(Locale.ROOT)));
        return user == null ? null : user.deepCopy();
    }

    @Override
    public void register(BackendServer server) {
        INSTANCES.put(server, this);
        server.api("POST", "/user/statistics", this::statistics);
        server.api("POST", "/user/avatar", r -> update(r, "avatar"));
        server.api("POST", "/user/facebook",
                r -> update(r, "name", "gender", "birthday", "age", "avatar", "facebook_id"));
    }

    private synchronized BackendServer.Reply statistics(BackendServer.Request r) {
        String device = r.param("device_id");
        if (device == null || device.trim().isEmpty()) return BackendServer.Reply.status(400);
        String id = idsByDevice.computeIfAbsent(device.trim().toLowerCase(Locale.ROOT), k -> "u" + (users.size() + 1));
        JsonObject user = users.computeIfAbsent(id, k -> new JsonObject());
        for (Map.Entry<String, String> field : r.form.entrySet()) {
            if (!field.getKey().equals("id")) user.addProperty(field.getKey(), field.getValue());
        }
        user.addProperty("id", id);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return BackendServer.Reply.json(answer.toString());
    }

    private synchronized BackendServer.Reply update(BackendServer.Request r, String... fields) {
        JsonObject user = users.get(String.valueOf(r.param("id")));
        if (user == null) return BackendServer.Reply.status(404);
        for (String field : fields) {
            String value = r.param(field);
            if (value != null) user.addProperty(field, value);
        }
        return BackendServer.Reply.json(user.toString());
    }
}
