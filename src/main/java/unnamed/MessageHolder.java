/*
 * Keeps one Message reference, assigned only in the constructor and never reassigned.
 */
package unnamed;

import com.mivelor.zodiac.model.Message;

import org.jetbrains.annotations.NotNull;

public final class MessageHolder {

    private final Message message;

    public MessageHolder(@NotNull Message message) {
        this.message = message;
    }
}
