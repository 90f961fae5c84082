/*
 * Immutable EventBus payload naming the ad queue whose slot has just loaded; QueueTimeCallback
 * posts it.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * event posted for an ad queue
 */
public final class QueueEvent {
    private final AdQueue queue;

    public final AdQueue getQueue() {
        return this.queue;
    }

    public QueueEvent(AdQueue queue) {
        Intrinsics.checkNotNullParameter(queue, "queue");
        this.queue = queue;
    }
}
