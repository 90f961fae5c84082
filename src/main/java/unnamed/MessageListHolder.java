/*
 * Holds a Message array as given; the getter returns the same array, so element edits by any
 * caller are shared.
 */
package unnamed;

import com.mivelor.zodiac.model.Message;

import org.jetbrains.annotations.NotNull;

public final class MessageListHolder {

    private final Message[] messages;

    public MessageListHolder(@NotNull Message[] messages) {
        this.messages = messages;
    }

    @NotNull
    public final Message[] getMessages() {
        return messages;
    }
}
