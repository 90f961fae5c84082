package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * no-op default for the closed callback
 */
final class NoopClosed extends Lambda implements Function0 {
    public static final NoopClosed INSTANCE = new NoopClosed();

    public final void noop() {
    }

    NoopClosed() {
        super(0);
    }

    @Override
    public Object invoke() {
        noop();
        return Unit.INSTANCE;
    }
}
