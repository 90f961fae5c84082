package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The store side of purchases: the product catalogue and the verification of purchase tokens.
 * The catalogue is data/billing/products.json ("wishcoin": the wish coins; "unlimited": one
 * unlimited-access offer per period). The tokens the store issued are data/billing/tokens.json
 * (kind "sub", "wishcoin" or "unlimited", token, order, sku); the store side (a test) issues more
 * with {@link #issue}, which the app can't reach. Only a known token verifies, and only for its own
 * kind and sku (and order, when given).
 *
 * GET /wishcoin/available answers [{name, sku, price}]; GET /unlimited/available?period answers
 * {name, sku, period, activated, real, full} of that period (404 when there is none); POST
 * /sub/verify, /wishcoin/verify and /unlimited/verify (token, order, sku, app) answer
 * {"verified": true|false}. Values are matched without case (the app lower-cases its GET URLs).
 */
public final class BillingApi implements BackendServer.Api {

    private static final Map<BackendServer, BillingApi> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<BackendServer, BillingApi>());

    /** The billing API of a running stand-in. */
    public static BillingApi of(BackendServer server) {
        return INSTANCES.get(server);
    }

    private JsonArray coins;
    private JsonArray unlimited;
    /** Issued tokens by lower-cased token. */
    private final Map<String, JsonObject> tokens = new LinkedHashMap<>();

    @Override
    public void register(BackendServer server) {
        INSTANCES.put(server, this);
        JsonObject products = server.readJson("billing/products.json").getAsJsonObject();
        coins = products.getAsJsonArray("wishcoin");
        unlimited = products.getAsJsonArray("unlimited");
        for (JsonElement token : server.readJson("billing/tokens.json").getAsJsonArray()) {
            issue(token.getAsJsonObject());
        }
        server.api("GET", "/wishcoin/available", r -> BackendServer.Reply.json(coins.toString()));
        server.api("GET", "/unlimited/available", this::unlimited);
        server.api("POST", "/sub/verify", r -> verify("sub", r));
        server.api("POST", "/wishcoin/verify", r -> verify("wishcoin", r));
        server.api("POST", "/unlimited/verify", r -> verify("unlimited", r));
    }

    private static String key(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    private synchronized void issue(JsonObject token) {
        tokens.put(key(token.get("token").getAsString()), token);
    }

    private BackendServer.Reply unlimited(BackendServer.Request r) {
        String period = key(r.param("period"));
        for (JsonElement offer : unlimited) {
            if (key(offer.getAsJsonObject().get("period").getAsString()).equals(period)) {
                return BackendServer.Reply.json(offer.toString());
            }
        }
        return BackendServer.Reply.status(404);
    }

    private BackendServer.Reply verify(String kind, BackendServer.Request r) {
        String token = key(r.param("token"));
        if (token.isEmpty()) return BackendServer.Reply.status(400);
        JsonObject issued;
        synchronized (this) {
            issued = tokens.get(token);
        }
        boolean verified = issued != null
                && key(issued.get("kind").getAsString()).equals(kind)
                && key(issued.get("sku").getAsString()).equals(key(r.param("sku")))
                && (!issued.has("order") || key(issued.get("order").getAsString()).equals(key(r.param("order"))));
        JsonObject answer = new JsonObject();
        answer.addProperty("verified", verified);
        return BackendServer.Reply.json(answer.toString());
    }

    /** The store issues a purchase token (kind "sub", "wishcoin" or "unlimited"); order may be null. */
    public void issue(String kind, String token, String order, String sku) {
        JsonObject issued = new JsonObject();
        issued.addProperty("kind", kind);
        issued.addProperty("token", token);
        if (order != null) issued.addProperty("order", order);
        issued.addProperty("sku", sku);
        issue(issued);
    }
}
