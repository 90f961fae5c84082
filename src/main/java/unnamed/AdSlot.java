package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Base for ad slots; all callbacks default to no-ops, so notify methods are safe to call before
 * any setter.
 */
public abstract class AdSlot {

    private boolean loaded;
    /**
     * Zero means no valid timestamp, for example after a failed load.
     */
    private long timestamp;
    private Function0<Unit> onShown = (Function0) NoopShown.INSTANCE;
    private Function0<Unit> onClicked = (Function0) NoopClicked.INSTANCE;
    private Function1<? super Long, Unit> onReward = (Function1) NoopReward.INSTANCE;
    private Function0<Unit> onClosed = (Function0) NoopClosed.INSTANCE;
    private Function0<Unit> onLoaded = (Function0) NoopLoaded.INSTANCE;

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setOnClosed(Function0<Unit> callback) {

        Intrinsics.checkNotNullParameter(callback, "callback");
        onClosed = callback;
    }

    public final void notifyClosed() {
        onClosed.invoke();
    }

    public final void setOnLoaded(Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        onLoaded = callback;
    }

    /**
     * Callback runs before loaded is set, so isExpired still reports false inside it.
     */
    public final void notifyLoaded() {
        onLoaded.invoke();
        loaded = true;
    }

    public final void setOnShown(Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        onShown = callback;
    }

    public final void notifyShown() {
        onShown.invoke();
    }

    public final void setOnClicked(Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        onClicked = callback;
    }

    public final void notifyClicked() {
        onClicked.invoke();
    }

    public final void setOnReward(Function1<? super Long, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        onReward = callback;
    }

    public final void notifyReward(long elapsed) {
        onReward.invoke(elapsed);
    }

    public abstract void load();

    /** Whether the slot holds a loaded ad; slot types that keep no ad answer false. */
    public boolean hasAd() {
        return false;
    }

    /**
     * A slot is never expired before it loads or while its timestamp is 0; e.g. loaded at
     * 1,000,000 with expireMillis 180,000 expires once now exceeds 1,180,000.
     */
    public final boolean isExpired(AdHolder adHolder) {
        Intrinsics.checkNotNullParameter(adHolder, "holder");
        if (!loaded) {
            return false;
        }
        return (timestamp != 0) && System.currentTimeMillis() - timestamp > adHolder.getExpirationMillis();
    }
}
