/*
 * Shared zero-argument Kotlin function that does nothing and returns Unit. ResultFragment passes
 * it to hide when no follow-up is needed.
 */
package com.mivelor.zodiac.view.activity.palm.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpCallback extends Lambda implements Function0 {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    @Override
    public Object invoke() {
        this.run();
        return Unit.INSTANCE;
    }

    public final void run() {
    }

    NoOpCallback() {
        super(0);
    }
}
