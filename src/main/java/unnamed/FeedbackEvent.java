package unnamed;

import com.mivelor.zodiac.model.Feedback;

import org.jetbrains.annotations.NotNull;

/**
 * Event carrying one Feedback; the reference is fixed at construction.
 */
public final class FeedbackEvent {

    /**
     * The reference never changes, but the Feedback's own fields, such as read, still can.
     */
    private final Feedback feedback;

    public FeedbackEvent(@NotNull Feedback feedback) {
        this.feedback = feedback;
    }

    @NotNull
    public final Feedback getFeedback() {
        return feedback;
    }
}
