/*
 * Wraps launchBillingFlow's Runnable as a no-argument Function0, so connect can run it once
 * billing setup returns OK.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FlowRunnableWrapper extends Lambda implements Function0 {

    final Runnable runnable;

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        runnable.run();
    }

    FlowRunnableWrapper(Runnable runnable) {
        super(0);
        this.runnable = runnable;
    }

}
