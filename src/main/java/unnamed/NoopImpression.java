/*
 * Shared do-nothing Function0 used as AdSlot's default impression callback; notifyImpression still
 * marks the slot shown with it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * no-op default for the impression callback
 */
final class NoopImpression extends Lambda implements Function0 {
    public static final NoopImpression INSTANCE = new NoopImpression();

    public final void noop() {
    }

    NoopImpression() {
        super(0);
    }

    @Override
    public Object invoke() {
        noop();
        return Unit.INSTANCE;
    }
}
