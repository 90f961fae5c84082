/*
 * Immutable carrier for one int timeout value, set once in the constructor.
 */
package unnamed;

public final class TimeoutHolder {

    private final int timeout;

    public TimeoutHolder(int timeout) {
        this.timeout = timeout;
    }

    public final int getTimeout() {
        return timeout;
    }
}
