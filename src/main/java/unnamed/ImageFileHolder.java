/*
 * Holds one File reference set once; it has the same shape as FileHolder but is a separate type.
 */
package unnamed;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class ImageFileHolder {

    private final File file;

    public ImageFileHolder(@NotNull File file) {
        this.file = file;
    }

    @NotNull
    public final File getFile() {
        return file;
    }
}
