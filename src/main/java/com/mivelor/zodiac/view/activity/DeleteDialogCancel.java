package com.mivelor.zodiac.view.activity;

import unnamed.iza;
import unnamed.jbh;
import unnamed.jbv;

/**
 * Cancel action for the delete-selected dialog; invoking it does nothing.
 */
final class DeleteDialogCancel extends jbv implements jbh {
    public static final DeleteDialogCancel INSTANCE = new DeleteDialogCancel();

    public final void doNothing() {
    }

    DeleteDialogCancel() {
        super(0);
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return iza.a;
    }
}
