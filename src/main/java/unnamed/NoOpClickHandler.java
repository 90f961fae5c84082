/*
 * Default item-click callback, used by PollAdapter's defaulting constructor when mask bit 2 is
 * set. It checks that the key is non-null and otherwise does nothing.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoOpClickHandler extends Lambda<Unit> implements Function1<String, Unit> {
    public static final NoOpClickHandler INSTANCE = new NoOpClickHandler();

    NoOpClickHandler() {
        super(1);
    }

    @Override
    public Unit invoke(String key) {
        handle(key);
        return Unit.INSTANCE;
    }

    public final void handle(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }
}
