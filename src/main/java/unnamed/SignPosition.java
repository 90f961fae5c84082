package unnamed;

/**
 * Where a page of the post list starts: the number of posts held before the page was asked for.
 */
public final class SignPosition {

    private final int start;

    public SignPosition(int start) {
        // Example: with 20 posts already held, the next page starts at 20.
        this.start = start;
    }
}
