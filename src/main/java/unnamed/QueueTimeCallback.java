/*
 * Function1 that AdManager.loadAds installs as each slot's loaded callback; it keeps its queue and
 * unboxes the Long elapsed value before handling it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import org.greenrobot.eventbus.EventBus;

/**
 * Loaded callback for slots created by AdManager.loadAds.
 */
final class QueueTimeCallback extends Lambda implements Function1 {
    public final void handle(long elapsed) {
        EventBus.getDefault().post(new QueueEvent(queue));
        // Reads whatever slot the queue holds when the ad arrives; InterstitialSlot then
        // overwrites this value with its load time.
        queue.getSlot().setTimestamp(elapsed);
    }

    QueueTimeCallback(AdQueue adQueue) {
        super(1);
        queue = adQueue;
    }

    @Override
    public Object invoke(Object obj) {
        handle(((Number) obj).longValue());
        return Unit.INSTANCE;
    }

    final AdQueue queue;
}
