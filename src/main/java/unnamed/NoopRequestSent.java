/*
 * Shared do-nothing Function0 serving as AdSlot's default request-sent callback, so loads run
 * without an installed listener.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * no-op default for the request-sent callback
 */
final class NoopRequestSent extends Lambda implements Function0 {
    public static final NoopRequestSent INSTANCE = new NoopRequestSent();

    public final void noop() {
    }

    NoopRequestSent() {
        super(0);
    }

    @Override
    public Object invoke() {
        noop();
        return Unit.INSTANCE;
    }
}
