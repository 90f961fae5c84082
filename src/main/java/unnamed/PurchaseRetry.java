/*
 * An action posted one second after a purchase is paid; it asks the manager that received the
 * purchase to verify it with the server. Each run sends one more verification request.
 */
package unnamed;

import com.android.billingclient.api.Purchase;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PurchaseRetry extends Lambda implements Function0 {

    final Purchase purchase;
    final PurchaseManager manager;

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        manager.verifyPurchase(purchase);
    }

    PurchaseRetry(Purchase purchase, PurchaseManager manager) {
        super(0);
        this.purchase = purchase;
        this.manager = manager;
    }

}
