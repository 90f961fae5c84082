/*
 * Adapts a Kotlin Function0 to Runnable so Activity.runOnUiThread can execute it; run throws if
 * the function returns null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

final class InvokeRunnable implements Runnable {
    private final Function0 action;

    @Override
    public final void run() {
        Intrinsics.checkNotNullExpressionValue(action.invoke(), "invoke(...)");
    }


    InvokeRunnable(final Function0 action) {
        super();
        this.action = action;
    }
}
