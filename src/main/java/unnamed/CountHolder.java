/*
 * Immutable carrier for one int count, set only in the constructor.
 */
package unnamed;

public final class CountHolder {

    private final int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public final int getCount() {
        return count;
    }
}
