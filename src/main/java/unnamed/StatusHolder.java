package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable holder for an ApiResponses.ErrorCode, fixed at construction.
 */
public final class StatusHolder {

    private final ApiResponses.ErrorCode status;

    public StatusHolder(@NotNull ApiResponses.ErrorCode status) {
        this.status = status;
    }

    @NotNull
    public final ApiResponses.ErrorCode getStatus() {
        return status;
    }
}
