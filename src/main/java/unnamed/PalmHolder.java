/*
 * Immutable wrapper for one HandType value, set once in the constructor.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class PalmHolder {

    private final HandType palm;

    public PalmHolder(@NotNull HandType palm) {
        this.palm = palm;
    }

    @NotNull
    public final HandType getPalm() {
        return palm;
    }
}
