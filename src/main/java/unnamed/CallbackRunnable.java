/*
 * Adapts a Kotlin no-argument function to Runnable; run invokes it and throws if its result is
 * null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {
    private final Function0 block;

    @Override
    public final void run() {
        Intrinsics.checkNotNullExpressionValue(block.invoke(), "invoke(...)");
    }

    public CallbackRunnable(Function0 block) {
        this.block = block;
    }

}
