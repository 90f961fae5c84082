/*
 * Immutable wrapper around one File reference; only the reference is fixed, not the file on disk.
 */
package unnamed;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class FileHolder {

    private final File file;

    public FileHolder(@NotNull File file) {
        this.file = file;
    }

    @NotNull
    public final File getFile() {
        return file;
    }
}
