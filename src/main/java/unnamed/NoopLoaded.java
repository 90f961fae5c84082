/*
 * Shared do-nothing Function1 used as AdSlot's default loaded callback; invoke unboxes the Long
 * argument through Number and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * no-op default for the loaded callback
 */
final class NoopLoaded extends Lambda implements Function1 {
    public static final NoopLoaded INSTANCE = new NoopLoaded();

    public final void handle(long elapsed) {
    }

    NoopLoaded() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        handle(((Number) obj).longValue());
        return Unit.INSTANCE;
    }
}
