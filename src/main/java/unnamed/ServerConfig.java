/*
 * Fixed backend base addresses: three static initializers each choose an API, web or image URL
 * from the environment constant, and the getters return them unless a JVM system property
 * overrides all three at call time.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;

public final class ServerConfig {
    public static final ServerConfig instance = new ServerConfig();

    private static final String apiUrl;
    /**
     * Declared above the static blocks so it is already set when they run; static initializers
     * execute in source order, and if it were moved below them the switches would meet null.
     */
    private static final Environment environment = Environment.PROD;

    static {
        String str;
        switch (environment) {
            //设置数据有三种情况（即三种URL地址）
            case DEV:
                str = "http://10.11.103.222:30021";
                break;
            case STA:
                str = "http://203.0.113.10:30021";
                break;
            case PROD:
                str = "http://203.0.113.20:30021";
                break;
            // Reached only by an Environment constant added without a case here, and then class
            // initialization fails.
            default:
                throw new NoWhenBranchMatchedException();
        }
        apiUrl = str;
    }

    private static final String webUrl;

    static {
        String str;
        switch (environment) {
            case DEV:
                str = "http://10.11.103.222:30033";
                break;

            case STA:
                str = "http://203.0.113.10:30033";
                break;
            case PROD:
                str = "https://web.example";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        webUrl = str;
    }

    private static final String imageUrl;

    static {
        String str;
        switch (environment) {
            case DEV:
                str = "http://10.11.103.222:30057";
                break;
            case STA:
                str = "http://203.0.113.10:30057";
                break;
            case PROD:
                str = "http://images.example";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        imageUrl = str;
    }

    public enum Environment {
        DEV,
        STA,
        PROD
    }

    private ServerConfig() {
    }

    /**
     * The system property "zodiac.server", when set, points all three at that server instead (the
     * backend stand-in on this machine).
     */
    private static String local(String url) {
        // The property is read on every getter call, so setting it later still takes effect.
        return System.getProperty("zodiac.server", url);
    }

    public final String getApiUrl() {
        return local(apiUrl);
    }

    public final String getWebUrl() {
        return local(webUrl);
    }

    public final String getImageUrl() {
        return local(imageUrl);
    }
}
