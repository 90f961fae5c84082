/*
 * Wraps a failure callback so that invoking it, from any thread, posts the real callback to the
 * main thread instead of running it in place.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.mivelor.zodiac.ZodiacApp;

final class FailureNotifier extends Lambda<Unit> implements Function0<Unit> {

    final Function0<Unit> failure;

    FailureNotifier(Function0<Unit> failure) {
        super(0);
        this.failure = failure;
    }

    @Override
    public Unit invoke() {
        postFailure();
        return Unit.INSTANCE;
    }

    /**
     * Returns without waiting; the callback runs later on the main thread.
     */
    public final void postFailure() {
        ZodiacApp.Companion.getMainThread().post(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                failure.invoke();
                return Unit.INSTANCE;
            }
        });
    }
}
