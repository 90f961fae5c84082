package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * no-op default for the loaded callback
 */
final class NoopLoaded extends Lambda implements Function0 {
    public static final NoopLoaded INSTANCE = new NoopLoaded();

    public final void noop() {
    }

    NoopLoaded() {
        super(0);
    }

    @Override
    public Object invoke() {
        noop();
        return Unit.INSTANCE;
    }
}
