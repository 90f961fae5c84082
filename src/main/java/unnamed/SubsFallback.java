/*
 * The failure path for loading the wish-coin catalogue: it posts callback(false, empty map) to the
 * main thread. SubsLoader runs it on a non-SUCC status or on any exception while parsing, so the
 * caller still gets an answer, with a non-null map.
 */
package unnamed;

import kotlin.collections.MapsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import com.mivelor.zodiac.ZodiacApp;

final class SubsFallback extends Lambda implements Function0 {

    final Function2 callback;

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        final class NotifyNoProducts extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }

            public final void run() {
                SubsFallback.this.callback.invoke(false, MapsKt.emptyMap());
            }

            NotifyNoProducts() {
                super(0);
            }
        }
        ZodiacApp.Companion.getMainThread().post(new NotifyNoProducts());
    }

    SubsFallback(Function2 callback) {
        super(0);
        this.callback = callback;
    }

}
