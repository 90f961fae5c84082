package unnamed;

final class WishRunnableWrapper extends Lambda implements Function0 {

    final Runnable runnable;

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        runnable.run();
    }

    WishRunnableWrapper(Runnable runnable) {
        super(0);
        this.runnable = runnable;
    }

}
