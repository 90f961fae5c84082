/*
 * Keeps one SignPosition, assigned only in the constructor and final after that.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class PositionHolder {

    private final SignPosition position;

    public PositionHolder(@NotNull SignPosition position) {
        this.position = position;
    }
}
