/*
 * Handles the reply to an availability request for one unlimited-access period. It parses the body
 * into an UnlimitedAccess and checks that its period is the one requested. It then caches the
 * access under that period in BillingStore and posts callback(true, access) to the main thread.
 * Every other outcome goes to UnlimitedFallback.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import com.google.gson.Gson;
import com.mivelor.zodiac.ZodiacApp;
import com.mivelor.zodiac.model.billing.UnlimitedAccess;

final class UnlimitedLoader extends Lambda implements Function1 {

    final AccessPeriod period;
    final Function2 callback;
    final UnlimitedFallback fallback;

    @Override
    public Object invoke(Object response) {
        this.invoke((ApiResponses.Response) response);
        return Unit.INSTANCE;
    }

    public final void invoke(ApiResponses.Response response) {
        Intrinsics.checkNotNullParameter(response, "response");

        if (response.getStatus() == ApiResponses.ErrorCode.SUCC) {
            try {
                // The parse runs inside the try, so malformed JSON also reaches the fallback and
                // is logged.
                final UnlimitedAccess access = (UnlimitedAccess) (new Gson()).fromJson(response.getContent(), UnlimitedAccess.class);

                // A null result, for example from an empty body, is a plain failure and is not
                // logged.
                if (access != null) {

                    // A reply for another period throws, so the catch logs it and falls back. For
                    // example, asking for WEEKLY and receiving MONTHLY is rejected, and the wrong
                    // offer is never cached under WEEKLY.
                    if (access.getPeriod() != period) {
                        throw new RuntimeException("the loaded "
                                + period + " item contains incorrect period: " + access.getPeriod());
                    }

                    // Caching before posting lets a later lookupCache call for this period answer
                    // without the network.
                    BillingStore.INSTANCE.setUnlimitedAccess(period, access);

                    final class NotifyLoaded extends Lambda implements Function0 {
                        @Override
                        public Object invoke() {
                            run();
                            return Unit.INSTANCE;
                        }

                        public final void run() {
                            UnlimitedLoader.this.callback.invoke(true, access);
                        }

                        NotifyLoaded() {
                            super(0);
                        }
                    }
                    ZodiacApp.Companion.getMainThread().post(new NotifyLoaded());
                } else {
                    fallback.run();
                }
            } catch (Exception e) {
                fallback.run();
                Analytics.INSTANCE.logException((Throwable) e);
            }
        } else {
            fallback.run();
        }
    }

    UnlimitedLoader(AccessPeriod period, Function2 callback, UnlimitedFallback fallback) {
        super(1);
        this.period = period;
        this.callback = callback;
        this.fallback = fallback;
    }

}
