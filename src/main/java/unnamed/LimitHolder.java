/*
 * Immutable carrier for one int limit, fixed at construction.
 */
package unnamed;

public final class LimitHolder {

    private final int limit;

    public LimitHolder(int limit) {
        this.limit = limit;
    }

    public final int getLimit() {
        return limit;
    }
}
