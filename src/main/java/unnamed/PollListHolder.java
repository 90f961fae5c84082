/*
 * Holds a Poll array without copying it, so the getter returns the caller's original array.
 */
package unnamed;

import com.mivelor.zodiac.model.poll.Poll;

import org.jetbrains.annotations.NotNull;

public final class PollListHolder {

    private final Poll[] polls;

    public PollListHolder(@NotNull Poll[] polls) {
        this.polls = polls;
    }

    @NotNull
    public final Poll[] getPolls() {
        return polls;
    }
}
