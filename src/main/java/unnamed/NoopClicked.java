/*
 * Shared do-nothing Function0 that AdSlot installs as its default click callback, so notifyClicked
 * has no effect before setOnClicked.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * no-op default for the clicked callback
 */
final class NoopClicked extends Lambda implements Function0 {
    public static final NoopClicked INSTANCE = new NoopClicked();

    public final void noop() {
    }

    NoopClicked() {
        super(0);
    }

    @Override
    public Object invoke() {
        noop();
        return Unit.INSTANCE;
    }
}
