/*
 * Base for one ad request slot: subclasses implement load and turn SDK events into the notify
 * methods, which forward to callbacks the owner installs through the setters. Every callback
 * starts as a shared no-op object, so a notify call with nothing installed does nothing. timestamp
 * and the one-way shown flag, set by the first impression, feed isExpired, which compares them
 * with a holder's expiration.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class AdSlot {

    /**
     * Set only by notifyImpression and never reset here, so a slot stays shown once an impression
     * has occurred.
     */
    private boolean shown;
    /**
     * Its meaning is left to subclasses; InterstitialSlot stores request time, then load time, and
     * 0 after a failed load.
     */
    private long timestamp;
    private Function0<Unit> onRequestSent = (Function0) NoopRequestSent.INSTANCE;
    private Function0<Unit> onRequestFailed = (Function0) NoopRequestFailed.INSTANCE;
    private Function1<? super Long, Unit> onLoaded = (Function1) NoopLoaded.INSTANCE;
    private Function0<Unit> onClicked = (Function0) NoopClicked.INSTANCE;
    private Function0<Unit> onImpression = (Function0) NoopImpression.INSTANCE;

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setOnClicked(Function0<Unit> callback) {

        Intrinsics.checkNotNullParameter(callback, "callback");
        onClicked = callback;
    }

    public final void notifyClicked() {
        onClicked.invoke();
    }

    public final void setOnImpression(Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        onImpression = callback;
    }

    /**
     * Callback runs before shown is set, so isExpired still reports false inside it.
     */
    public final void notifyImpression() {
        onImpression.invoke();
        shown = true;
    }

    public final void setOnRequestSent(Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        onRequestSent = callback;
    }

    public final void notifyRequestSent() {
        onRequestSent.invoke();
    }

    public final void setOnRequestFailed(Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        onRequestFailed = callback;
    }

    public final void notifyRequestFailed() {
        onRequestFailed.invoke();
    }

    public final void setOnLoaded(Function1<? super Long, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        onLoaded = callback;
    }

    /**
     * The long is boxed for the Function1; NoopLoaded and QueueTimeCallback unbox it through
     * Number.
     */
    public final void notifyLoaded(long elapsed) {
        onLoaded.invoke(elapsed);
    }

    public abstract void load();

    /** Whether the slot holds a loaded ad; slot types that keep no ad answer false. */
    public boolean hasAd() {
        return false;
    }

    /**
     * A slot is never expired before its impression or while its timestamp is 0; e.g. loaded at
     * 1,000,000 with expireMillis 180,000 expires once now exceeds 1,180,000.
     */
    public final boolean isExpired(AdHolder adHolder) {
        Intrinsics.checkNotNullParameter(adHolder, "holder");
        if (!shown) {
            return false;
        }
        return (timestamp != 0) && System.currentTimeMillis() - timestamp > adHolder.getExpirationMillis();
    }
}
