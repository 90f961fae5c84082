package unnamed;

import android.util.Size;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable holder for an android.util.Size, fixed at construction.
 */
public final class SizeHolder {

    private final Size size;

    public SizeHolder(@NotNull Size size) {
        this.size = size;
    }

    @NotNull
    public final Size getSize() {
        return size;
    }
}
