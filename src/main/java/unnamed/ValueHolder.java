package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * Event: the user's horoscope data source changed to value; the horoscope pages store it and
 * reload.
 */
public final class ValueHolder {

    private final DataSource value;

    public ValueHolder(@NotNull DataSource value) {
        this.value = value;
    }

    @NotNull
    public final DataSource getValue() {
        return value;
    }
}
