/*
 * Handles the wish-coin catalogue reply. It parses the body as an array of products, keys each
 * product by every coin type named in its SKU, caches the map in BillingStore and posts
 * callback(true, map) to the main thread. A non-SUCC status or any exception goes to SubsFallback
 * instead.
 */
package unnamed;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import com.google.gson.Gson;
import com.mivelor.zodiac.ZodiacApp;
import com.mivelor.zodiac.model.billing.BillingProduct;

import java.util.LinkedHashMap;
import java.util.Map;

final class SubsLoader extends Lambda implements Function1 {

    final Function2 callback;
    final SubsFallback fallback;

    @Override
    public Object invoke(Object response) {
        this.invoke((ApiResponses.Response) response);
        return Unit.INSTANCE;
    }

    public final void invoke(ApiResponses.Response response) {
        Intrinsics.checkNotNullParameter(response, "response");
        if (response.getStatus() == ApiResponses.ErrorCode.SUCC) {

            try {
                // Gson returns null for an empty body. The null check below then throws, and the
                // catch turns that into the fallback.
                BillingProduct[] products = (BillingProduct[])((new Gson()).fromJson(response.getContent(),
                    BillingProduct[].class));
                final Map map = (Map)(new LinkedHashMap());
                Intrinsics.checkNotNullExpressionValue(products, "products");

                // Matching is a case-insensitive substring test. A later product naming the same
                // coin replaces the earlier one, and products that name no coin are dropped.
                for (BillingProduct product : products) {
                    for (CoinType coinType : CoinType.values()) {
                        if (StringsKt.contains((CharSequence) product.getSku(),
                            (CharSequence) coinType.name(), true)) {
                            map.put(coinType, product);
                        }
                    }
                }

                // The cache is written even when some coin types are missing.
                // checkWishAvailability serves it from the cache only once every coin type is
                // present.
                BillingStore.INSTANCE.setCoinProducts(map);

                final class NotifyProducts extends Lambda implements Function0 {
                    @Override
                    public Object invoke() {
                        run();
                        return Unit.INSTANCE;
                    }

                    public final void run() {
                        SubsLoader.this.callback.invoke(true, map);
                    }

                    NotifyProducts() {
                        super(0);
                    }
                }
                ZodiacApp.Companion.getMainThread().post(new NotifyProducts());
            } catch (Exception e) {
                // A failure after the cache was written still reports (false, empty map) but keeps
                // the cached products.
                fallback.run();
                Analytics.INSTANCE.logException((Throwable) e);
            }
        } else {
            fallback.run();
        }
    }

    SubsLoader(Function2 callback, SubsFallback fallback) {
        super(1);
        this.callback = callback;
        this.fallback = fallback;
    }

}
