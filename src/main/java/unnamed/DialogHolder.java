/*
 * Immutable wrapper for one PalmInfoKind value, fixed at construction and exposed by its getter.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class DialogHolder {

    private final PalmInfoKind dialog;

    public DialogHolder(@NotNull PalmInfoKind dialog) {
        this.dialog = dialog;
    }

    @NotNull
    public final PalmInfoKind getDialog() {
        return dialog;
    }
}
