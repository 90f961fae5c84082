package unnamed;

import com.mivelor.zodiac.model.Feedback;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable holder for one Feedback; the reference is fixed at construction.
 */
public final class FeedbackHolder {

    private final Feedback feedback;

    public FeedbackHolder(@NotNull Feedback feedback) {
        this.feedback = feedback;
    }

    @NotNull
    public final Feedback getFeedback() {
        return feedback;
    }
}
