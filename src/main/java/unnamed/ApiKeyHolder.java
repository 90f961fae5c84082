/*
 * Immutable wrapper for one API key string; the reference is set once in the constructor.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class ApiKeyHolder {

    private final String key;

    public ApiKeyHolder(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    public final String getKey() {
        return key;
    }
}
