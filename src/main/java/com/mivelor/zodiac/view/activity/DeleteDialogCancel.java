/*
 * Stateless no-op action: the shared INSTANCE, when invoked, calls the empty doNothing and returns
 * Unit, and serves as the delete-selected dialog's cancel action.
 */
package com.mivelor.zodiac.view.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DeleteDialogCancel extends Lambda implements Function0 {
    public static final DeleteDialogCancel INSTANCE = new DeleteDialogCancel();

    public final void doNothing() {
    }

    DeleteDialogCancel() {
        super(0);
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }
}
