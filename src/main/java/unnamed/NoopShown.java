package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * no-op default for the shown callback
 */
final class NoopShown extends Lambda implements Function0 {
    public static final NoopShown INSTANCE = new NoopShown();

    public final void noop() {
    }

    NoopShown() {
        super(0);
    }

    @Override
    public Object invoke() {
        noop();
        return Unit.INSTANCE;
    }
}
