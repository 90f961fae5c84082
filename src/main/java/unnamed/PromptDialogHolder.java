/*
 * Immutable wrapper for one PalmInfoKind, with the same shape as DialogHolder but a distinct type.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class PromptDialogHolder {

    private final PalmInfoKind dialog;

    public PromptDialogHolder(@NotNull PalmInfoKind dialog) {
        this.dialog = dialog;
    }

    @NotNull
    public final PalmInfoKind getDialog() {
        return dialog;
    }
}
