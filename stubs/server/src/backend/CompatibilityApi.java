package backend;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The compatibility of two signs (CompatibleActivity): GET /compatibility/{a}/{b}, where a and b
 * are sign names ("aries"). Each unordered pair has its data file under data/compatibility/,
 * named after the two signs in the order of the year ("aries_leo.json"), holding the seven texts
 * and the seven rates the app shows.
 */
public final class CompatibilityApi implements BackendServer.Api {

    static final List<String> SIGNS = Arrays.asList("aries", "taurus", "gemini", "cancer", "leo", "virgo",
            "libra", "scorpio", "sagittarius", "capricorn", "aquarius", "pisces");

    private static final String PATH = "/compatibility/";

    @Override
    public void register(BackendServer server) {
        server.api("GET", PATH, r -> {
            String[] signs = r.path.substring((BackendServer.DATA_PREFIX + PATH).length()).split("/");
            if (signs.length != 2) return BackendServer.Reply.status(404);
            int a = SIGNS.indexOf(signs[0]);
            int b = SIGNS.indexOf(signs[1]);
            if (a < 0 || b < 0) return BackendServer.Reply.status(404);
            String file = "compatibility/" + SIGNS.get(Math.min(a, b)) + "_" + SIGNS.get(Math.max(a, b)) + ".json";
            if (!new File(server.dataDir(), file).isFile()) return BackendServer.Reply.status(404);
            return BackendServer.Reply.json(server.readJson(file));
        });
    }
}
