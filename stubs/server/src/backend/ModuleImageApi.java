package backend;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The feature-tab modules' images (ModuleImageCache): GET /images/module/{name} answers the file
 * data/images/module/{name}, or, for a name whose content was replaced with {@link #replace} (a
 * damaged copy on the server), those bytes.
 */
public final class ModuleImageApi implements BackendServer.Api {

    private static final Map<BackendServer, ModuleImageApi> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<BackendServer, ModuleImageApi>());

    private static final String PATH = "/images/module/";

    /** Replaced contents by lower-cased file name. */
    private final Map<String, byte[]> replaced = new ConcurrentHashMap<>();

    /** The module image API of a running stand-in. */
    public static ModuleImageApi of(BackendServer server) {
        return INSTANCES.get(server);
    }

    /** From now on the server answers these bytes for the file. */
    public void replace(String name, byte[] content) {
        replaced.put(name.toLowerCase(Locale.ROOT), content);
    }

    @Override
    public void register(BackendServer server) {
        INSTANCES.put(server, this);
        File dir = new File(server.dataDir(), "images/module");
        server.route("GET", PATH, r -> {
            String name = r.path.substring(PATH.length());
            byte[] content = replaced.get(name);
            if (content == null) {
                File file = new File(dir, name);
                if (name.contains("/") || !file.isFile()) return BackendServer.Reply.status(404);
                content = Files.readAllBytes(file.toPath());
            }
            return new BackendServer.Reply(200, "application/octet-stream", content);
        });
    }
}
