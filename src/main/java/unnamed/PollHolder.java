/*
 * Immutable wrapper around one Poll reference, set at construction and returned by its getter.
 */
package unnamed;

import com.mivelor.zodiac.model.poll.Poll;

import org.jetbrains.annotations.NotNull;

public final class PollHolder {

    private final Poll poll;

    public PollHolder(@NotNull Poll poll) {
        this.poll = poll;
    }

    @NotNull
    public final Poll getPoll() {
        return poll;
    }
}
