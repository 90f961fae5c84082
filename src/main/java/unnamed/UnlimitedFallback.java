/*
 * The failure path for loading one unlimited-access offer: it posts callback(false, null) to the
 * main thread. UnlimitedLoader runs it on a non-SUCC status, a null parse result, a period
 * mismatch or any other exception while parsing.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import com.mivelor.zodiac.ZodiacApp;

final class UnlimitedFallback extends Lambda implements Function0 {

    final Function2 callback;

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        final class NotifyUnavailable extends Lambda implements Function0 {
            @Override
            public Object invoke() {
               run();
               return Unit.INSTANCE;
            }

            public final void run() {
                UnlimitedFallback.this.callback.invoke(false, null);
            }

            NotifyUnavailable() {
                super(0);
            }
        }
        ZodiacApp.Companion.getMainThread().post(new NotifyUnavailable());
    }

    UnlimitedFallback(Function2 callback) {
        super(0);
        this.callback = callback;
    }

}
