package unnamed;

/**
 * Adapts a Function0 to a Runnable for Activity.runOnUiThread.
 */
final class InvokeRunnable implements Runnable {
    private final Function0 action;

    @Override
    public final void run() {
        Intrinsics.a(action.invoke(), "invoke(...)");
    }


    InvokeRunnable(final Function0 action) {
        super();
        this.action = action;
    }
}
