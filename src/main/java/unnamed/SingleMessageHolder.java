package unnamed;

import com.mivelor.zodiac.model.Message;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable holder for one Message, readable through getMessage and never replaced.
 */
public final class SingleMessageHolder {

    private final Message message;

    public SingleMessageHolder(@NotNull Message message) {
        this.message = message;
    }

    @NotNull
    public final Message getMessage() {
        return message;
    }
}
