/*
 * A stateless Kotlin Function0 whose invoke() runs the empty noop() and returns Unit; every caller
 * shares the one INSTANCE.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * no-op default for the request-failed callback
 */
final class NoopRequestFailed extends Lambda implements Function0 {
    public static final NoopRequestFailed INSTANCE = new NoopRequestFailed();

    public final void noop() {
    }

    NoopRequestFailed() {
        // super(0) sets the Lambda arity to zero, matching Function0.
        super(0);
    }

    @Override
    public Object invoke() {
        noop();
        return Unit.INSTANCE;
    }
}
