package unnamed;

final class SkuRunnableWrapper extends Lambda implements Function0 {

    final Runnable runnable;

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        runnable.run();
    }

    SkuRunnableWrapper(Runnable runnable) {
        super(0);
        this.runnable = runnable;
    }

}
