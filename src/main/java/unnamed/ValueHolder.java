package unnamed;

import org.jetbrains.annotations.Nullable;

/**
 * The value is never assigned here, so getValue always returns null.
 */
public final class ValueHolder {

    private DataSource value;

    @Nullable
    public final DataSource getValue() {
        return value;
    }
}
