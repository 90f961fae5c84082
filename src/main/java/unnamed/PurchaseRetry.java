package unnamed;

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
