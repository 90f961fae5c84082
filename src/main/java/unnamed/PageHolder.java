/*
 * Immutable wrapper for one HoroscopePeriod value, fixed at construction and returned by its
 * getter.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class PageHolder {

    private final HoroscopePeriod page;

    public PageHolder(@NotNull HoroscopePeriod page) {
        this.page = page;
    }

    @NotNull
    public final HoroscopePeriod getPage() {
        return page;
    }
}
