/*
 * Default select callback, used by PollAdapter's defaulting constructor when mask bit 4 is set. It
 * requires a non-null key and ignores both arguments; unboxing means a null selected value throws.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NoOpSelectHandler extends Lambda<Unit> implements Function2<String, Boolean, Unit> {
    public static final NoOpSelectHandler INSTANCE = new NoOpSelectHandler();

    NoOpSelectHandler() {
        super(2);
    }

    @Override
    public Unit invoke(String key, Boolean selected) {
        handle(key, selected.booleanValue());
        return Unit.INSTANCE;
    }

    public final void handle(String key, boolean selected) {
        Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
    }
}
