package com.mivelor.zodiac.view.activity;

import unnamed.iza;
import unnamed.jbh;
import unnamed.jbv;

/**
 * Cancel action for the clear-history dialog; invoking it does nothing.
 */
final class ClearDialogCancel extends jbv implements jbh {
    public static final ClearDialogCancel INSTANCE = new ClearDialogCancel();

    public final void doNothing() {
    }

    ClearDialogCancel() {
        super(0);
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return iza.a;
    }
}
