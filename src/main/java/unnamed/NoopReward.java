package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * no-op default for the reward callback
 */
final class NoopReward extends Lambda implements Function1 {
    public static final NoopReward INSTANCE = new NoopReward();

    public final void handle(long elapsed) {
    }

    NoopReward() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        handle(((Number) obj).longValue());
        return Unit.INSTANCE;
    }
}
