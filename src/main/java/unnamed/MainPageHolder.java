/*
 * Immutable wrapper for one MainActivity.Tab value, which ties this holder to the tab type nested
 * in MainActivity.
 */
package unnamed;

import com.mivelor.zodiac.view.activity.MainActivity;

import org.jetbrains.annotations.NotNull;

public final class MainPageHolder {

    private final MainActivity.Tab page;

    public MainPageHolder(@NotNull MainActivity.Tab page) {
        this.page = page;
    }

    @NotNull
    public final MainActivity.Tab getPage() {
        return page;
    }
}
