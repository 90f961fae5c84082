/*
 * Holds one mutable loading flag for the feed's header row, which FeedAdapter binds with a retry
 * action.
 */
package unnamed;

public final class ProgressItem {
    private boolean loading;

    public ProgressItem(boolean loading) {
        this.loading = loading;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final boolean getLoading() {
        return this.loading;
    }
}
